package com.selbero.azimov.enums;

/**
 * The "allowed" status of a schedule row as the database stores it.
 */
public enum DataObjectStatus {
    enabled(1), disabled(2), invisible(0);

    public final int dbColumnValue;

    DataObjectStatus(int dbColumnValue) {
        this.dbColumnValue = dbColumnValue;
    }

    public int getColumnValue() {
        return dbColumnValue;
    }
}
