package com.selbero.azimov.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Splits the sections of a detail screen into tabs and makes each tab's view.
 */
public interface DetailsTabController {

    /** Loads the tabs of the details display type. */
    void loadSections(String detailsType);

    /** Places each section in its tab. */
    void indexSections(List<DetailsSection> sections);

    int getNumberOfTabs();

    String getTabName(int position);

    int getPositionByTabSerial(String serial);

    /** The tab's view, made on first use and kept. */
    View getTabViewFor(Context context, int position, int topPadding, OnFinishListener onFinishListener);

    /** The tab's view if it was made, else null. */
    View getTabViewFromCache(int position);

    void onTabSelected(int position);

    void onDestroy();
}
