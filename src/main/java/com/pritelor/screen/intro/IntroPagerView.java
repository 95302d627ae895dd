package com.pritelor.screen.intro;

import com.selbero.azimov.model.Intro;

import java.util.List;

/**
 * The intro pager as its presenter sees it.
 */
public interface IntroPagerView {

    void setData(List<Intro> introList);

    void setCurrentItem(int position);

    void done();
}
