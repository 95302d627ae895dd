/*
 * Stand-in for MapLibre Android (org.maplibre.gl:android-sdk), whose renderer needs its native
 * library, which cannot load here: only the members the SDK calls, holding their state.
 */
package org.maplibre.android.offline;

public class OfflineRegionStatus {
    private final int downloadState;
    private final long completedResourceCount;
    private final long requiredResourceCount;

    public OfflineRegionStatus(int downloadState, long completedResourceCount, long requiredResourceCount) {
        this.downloadState = downloadState;
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
