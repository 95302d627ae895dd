package com.selbero.azimov.enums;

import androidx.annotation.Nullable;

import com.selbero.azimov.model.DataObject;

/**
 * The kinds of data objects; each name is its schedule-database table. INVALID is what an
 * unknown short type gives.
 */
public enum DataObjectType {
    EVENT("e"), ATTENDEE("a"), VENUE("v"), INDEX("et"), INVALID("");

    private final String mShortType;

    DataObjectType(String shortType) {
        mShortType = shortType;
    }

    /** The type of a short type ('e', 'a', 'v', 'et'); INVALID for any other. */
    public static DataObjectType getFromShortType(@Nullable String shortType) {
        for (DataObjectType type : values()) {
            if (type != INVALID && type.mShortType.equals(shortType)) return type;
        }
        return INVALID;
    }

    /** The object of this type with that serial; null for INVALID or a serial that is no number. */
    @Nullable
    public DataObject getDataObjectFromSerial(@Nullable String serial) {
        if (this == INVALID || serial == null) return null;
        try {
            return DataObject.getObjectShort(mShortType, Long.parseLong(serial.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
