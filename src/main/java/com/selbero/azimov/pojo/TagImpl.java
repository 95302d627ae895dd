/*
 * A tag known by its serial, with an active flag that can be switched and plays no part in
 * equality.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.Tag;

import java.util.Objects;

public class TagImpl implements Tag {

    private final String mSerial;
    private boolean mActive;

    public TagImpl(String serial) {
        mSerial = serial;
    }

    @Override
    public String getSerial() {
        return mSerial;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void setActive(boolean active) {
        mActive = active;
    }

    /**
     * Tags are the same tag when their serials are.
     */
    @Override
    public boolean equals(Object o) {
        // Only the serial counts: two tags with the same serial but different active flags are
        // equal, and two null serials match.
        return o instanceof TagImpl && Objects.equals(mSerial, ((TagImpl) o).mSerial);
    }

    @Override
    public int hashCode() {
        // Hashes the serial alone, so equal tags hash alike; a null serial gives 0.
        return Objects.hashCode(mSerial);
    }
}
