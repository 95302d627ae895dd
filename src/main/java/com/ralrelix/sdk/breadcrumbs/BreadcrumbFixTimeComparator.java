package com.ralrelix.sdk.breadcrumbs;

import com.ralrelix.protocol.BCFix;

import java.util.Comparator;

/**
 * Comparator that compares breadcrumb fixes based on their times
 */
public final class BreadcrumbFixTimeComparator implements Comparator {

    /**
     * Compares two breadcrumb fixes based on time
     *
     * @param lhs One BreadCrumb fix to compare
     * @param rhs Another BreadCrumb fix to compare
     *
     * @return negative if lhs is before rhs, zero if both are at the same time, otherwise positive
     */
    @Override
    public final int compare(final Object lhs, final Object rhs) {
        // Both arguments must be BCFix, otherwise the cast throws ClassCastException.
        final BCFix one = (BCFix) lhs;
        final BCFix two = (BCFix) rhs;

        // The two fix times are compared as long values, so the sign of the result follows the
        // order of the times however far apart they are.
        return Long.valueOf(one.getFix().getFixTime()).compareTo(two.getFix().getFixTime());
    }
}
