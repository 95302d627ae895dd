package com.selbero.azimov.pojo.otto;

/**
 * Bus event: the titles of the tabs a pager shows have changed, so tab strips showing them
 * read them again.
 */
public class RefreshPagerTitles {
}
