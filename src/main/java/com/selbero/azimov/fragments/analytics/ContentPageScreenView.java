/*
 * A content_page screen view that adds the HtmlPage's serial and name, as page and page_name,
 * after the Nav properties.
 */
package com.selbero.azimov.fragments.analytics;

import com.selbero.azimov.model.HtmlPage;
import com.selbero.azimov.pojo.Nav;

public class ContentPageScreenView extends ScreenView {

    public ContentPageScreenView(Nav nav, HtmlPage page) {
        super("content_page", nav);
        put("page", page.serial());
        put("page_name", page.name());
    }
}
