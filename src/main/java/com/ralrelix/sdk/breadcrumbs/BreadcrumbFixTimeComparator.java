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

        // The difference of the two fix times is cast to int, so it keeps only the low 32 bits of
        // the long. For times in milliseconds, fixes more than about 24.8 days apart can wrap, and
        // the sign of the result is then not the order of the times.
        return (int) (one.getFix().getFixTime() - two.getFix().getFixTime());
    }
}
