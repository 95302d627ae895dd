package com.selbero.azimov.model.userData;

import com.selbero.azimov.model.DataObject;

import java.util.Date;

/**
 * A favorite change to apply: the object, its new degree (0: not a favorite) and when it was made.
 */
public class SyncFavorite<T extends DataObject> {

    private final Date mTimestamp;
    private final T mObject;
    private final int mValue;

    public SyncFavorite(Date timestamp, T object, int value) {
        mTimestamp = timestamp;
        mObject = object;
        mValue = value;
    }

    public Date getTimestamp() {
        return mTimestamp;
    }

    public T getObject() {
        return mObject;
    }

    public int getValue() {
        return mValue;
    }
}
