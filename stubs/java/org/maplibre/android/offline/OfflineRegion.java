/*
 * Stand-in for MapLibre Android (org.maplibre.gl:android-sdk), whose renderer needs its native
 * library, which cannot load here: only the members the SDK calls, holding their state.
 */
package org.maplibre.android.offline;

/** An offline region of the map: its id, metadata and download state; nothing is downloaded. */
public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private final long id;
    private final byte[] metadata;
    private int downloadState = STATE_INACTIVE;
    private OfflineRegionObserver observer;

    public OfflineRegion(long id, byte[] metadata) {
        this.id = id;
        this.metadata = metadata;
    }

    public long getId() {
        return id;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    /** With no tiles to fetch, an active region is at once complete. */
    public void setDownloadState(int state) {
        downloadState = state;
        if (observer != null && state == STATE_ACTIVE) {
            observer.onStatusChanged(new OfflineRegionStatus(state, 0, 0));
        }
    }

    public void getStatus(OfflineRegionStatusCallback callback) {
        callback.onStatus(new OfflineRegionStatus(downloadState, 0, 0));
    }

    public void delete(OfflineRegionDeleteCallback callback) {
        downloadState = STATE_INACTIVE;
        callback.onDelete();
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionStatusCallback {
        void onStatus(OfflineRegionStatus status);

        void onError(String error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }
}
