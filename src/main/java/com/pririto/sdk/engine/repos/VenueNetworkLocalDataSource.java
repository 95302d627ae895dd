package com.pririto.sdk.engine.repos;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.engine.models.venue.VenueNetwork;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import timber.log.Timber;

/**
 * The local, persisted layer for an {@link VenueNetwork}.
 */
public class VenueNetworkLocalDataSource extends LocalDataSource<VenueNetwork> {
    public final File cacheDir;
    public TimeCapsule<VenueNetwork> timeCapsule = null;

    /**
     * Each venue gets its own file, named with this prefix plus the venue id, for example prefix +
     * "42".
     */
    public final String filePrefix = "TerrorBird:";

    /**
     * Constructor
     *
     * @param cacheDir directory holding the cache files
     */
    public VenueNetworkLocalDataSource(File cacheDir) {
        // Unlike the other local sources, nothing is read from disk here, so getCurrentData is
        // null until setData is called.
        this.cacheDir = cacheDir;
        Timber.i("Initialized VenueNetworkLocalDataSource.");
    }

    /**
     * Method to destroy resources
     */
    @Override
    public void destroy() {
        // Does not use database
        timeCapsule = null;
    }

    /**
     * Gets current data object
     *
     * @return data object
     */
    @Override
    public final VenueNetwork getCurrentData() {
        return timeCapsule != null ? timeCapsule.getData() : null;
    }

    /**
     * Checks if object is fresh and LESS than the expiration date
     *
     * @return true if fresh, else false
     */
    @Override
    public final Boolean isFresh() {
        long duration = super.cacheDuration;
        // Freshness uses the single in-memory capsule, which is the venue stored most recently,
        // not a per-venue file.
        return timeCapsule != null && duration > 0
            && (System.currentTimeMillis() - timeCapsule.getTimeStamp()) < duration;
    }

    /**
     * Method to set the data for ({@link VenueNetwork}) into a local data source.
     *
     * @param data object
     * @param cb cb
     */
    @Override
    public final void setData(VenueNetwork data, DataCallback cb) {
        Timber.d("Storing VenueNetwork data to file.");

        timeCapsule = new TimeCapsule<>(data);
        Gson gson = new Gson();
        // If data is null, getId throws NullPointerException after timeCapsule has already been
        // replaced.
        File file = new File(this.cacheDir, this.filePrefix + data.getId());
        String json = gson.toJson(timeCapsule);
        try (Writer writer = new FileWriter(file)) {
            writer.write(json);
        } catch (IOException e) {
            cb.onError("Error writing VenueNetwork", e, -1);
            return;
        }

        cb.onSuccess(data);
    }

    static class TimeCapsuleTypeToken extends TypeToken<TimeCapsule<VenueNetwork>> {
        TimeCapsuleTypeToken() {
        }
    }
}
