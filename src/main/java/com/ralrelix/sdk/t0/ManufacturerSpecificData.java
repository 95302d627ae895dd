/*
 * Holds a manufacturer-specific field as its full raw bytes plus an id and data split, filled
 * through setters. toString shows only id and data, in hex.
 */
package com.ralrelix.sdk.t0;

import com.ralrelix.sdk.util.HexFormatter;

public final class ManufacturerSpecificData {

    public byte[] id;

    public byte[] data;

    public byte[] raw;

    public final void setId(byte[] id) {
        this.id = id;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final void setRaw(byte[] raw) {
        this.raw = raw;
    }

    @Override
    public final String toString() {
        return String.format("ManufacturerSpecificData: [id:%s], [data:%s]", HexFormatter.toHex(id), HexFormatter.toHex(data));
    }

}
