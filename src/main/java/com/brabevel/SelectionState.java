/*
 * Three selection states with fixed integer codes 0 to 2. getType returns the stored code, not the
 * ordinal.
 */
package com.brabevel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SelectionState {
    Unknown(0),
    Selected(1),
    Expanded(2);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int type;

    SelectionState(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
