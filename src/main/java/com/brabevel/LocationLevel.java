/*
 * Declares the constants site, building and level, with a cached Kotlin entries list.
 */
package com.brabevel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum LocationLevel {
    site,
    building,
    level;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
