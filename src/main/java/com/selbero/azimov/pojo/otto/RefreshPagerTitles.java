package com.selbero.azimov.pojo.otto;

/**
 * Bus event: the titles of the shown pager tabs changed and should be drawn again.
 */
public class RefreshPagerTitles {
}
