/*
 * Enumerates object categories, each paired with an integer type class: 0 through 8 for None
 * through Sniffer, and PositioningTypes.INVALID_INTEGER for Unknown. The Kotlin EnumEntries list
 * and the companion instance give Kotlin-style access to the constants.
 */
package com.brabevel;

import com.brabevel.core.positioning.model.PositioningTypes;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ObjectType {
    Unknown(PositioningTypes.INVALID_INTEGER),
    None(0),
    Poi(1),
    Geofence(2),
    Graph(3),
    Beacon(4),
    Portal(5),
    Kiosk(6),
    Custom(7),
    Sniffer(8);

    public static final ObjectTypeCompanion Companion = ObjectTypeCompanion.INSTANCE;
    private static final EnumEntries<ObjectType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int typeClass;

    public final int getTypeClass() {
        return this.typeClass;
    }

    private ObjectType(int typeClass) {
        this.typeClass = typeClass;
    }
}
