/*
 * Bundles the filter list and ScanSettings for one BLE scan, with value equality. ScanSettings is
 * compared on scan mode, result type, callback type and report delay, since only these four values
 * enter equals and hashCode.
 */
package com.ralrelix.sdk.t0;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;
import java.util.List;

public final class ScanRequest {
    public final ArrayList filters;
    public final ScanSettings settings;

    public ScanRequest(List<ScanFilter> scanFilters, ScanSettings scanSettings) {
        // The list is copied, so later changes to the caller's list do not alter this request or
        // its hash. A null list throws NullPointerException here.
        this.filters = new ArrayList<>(scanFilters);
        this.settings = scanSettings;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (null != object) {
                Class type = object.getClass();
                // Requires an exact class match rather than instanceof.
                if ((ScanRequest.class == type)) {
                    ScanRequest other = (ScanRequest) object;

                    if (this.filters != null ? !this.filters.equals(other.filters) : other.filters != null) {
                        return false;
                    }
                    return (this.settings.getScanMode() == other.settings.getScanMode())
                            && (this.settings.getScanResultType() == other.settings.getScanResultType())
                            && (this.settings.getCallbackType() == other.settings.getCallbackType())
                            && (this.settings.getReportDelayMillis() == other.settings.getReportDelayMillis());
                }

            }
        }
        return false;

    }

    @Override
    public final int hashCode() {
        int result = this.filters != null ? this.filters.hashCode() : 0;
        result = 31 * result + this.settings.getCallbackType();
        result = 31 * result + this.settings.getScanMode();
        result = 31 * result + this.settings.getScanResultType();
        // The long report delay is folded in through Long.hashCode, which XORs its upper and lower
        // 32 bits.
        result = (int) (31L * (long) result + Long.valueOf(this.settings.getReportDelayMillis()).hashCode());
        return result;
    }
}
