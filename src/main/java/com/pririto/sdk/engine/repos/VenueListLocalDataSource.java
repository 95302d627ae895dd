package com.pririto.sdk.engine.repos;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.api.models.Environment;
import com.pririto.sdk.engine.models.venue.VenueInternal;
import com.pririto.sdk.engine.utils.GsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.List;

import timber.log.Timber;

/**
 * The local, persisted layer for a list of {@link VenueInternal}, kept in memory and in a
 * file per environment.
 */
public class VenueListLocalDataSource extends LocalDataSource<List<VenueInternal>> {
    public final File cacheDir;
    public TimeCapsule<List<VenueInternal>> timeCapsule = null;
    /**
     * Starts as PRODUCTION and is changed only by fetch. setData writes to the file for whichever
     * environment was fetched last.
     */
    public Environment environment = Environment.PRODUCTION;

    /**
     * Constructor, loads the cached production venue list if a cache file exists.
     *
     * @param cacheDir directory holding the cache files
     */
    public VenueListLocalDataSource(File cacheDir) {
        this.cacheDir = cacheDir;

        try {
            Gson gson = GsonUtil.getGson();
            // At construction only the production cache is preloaded, whatever environment is used
            // later.
            File file = new File(this.cacheDir, "SkimProdCache.mhf");
            // Captures the generic type TimeCapsule<List<VenueInternal>> for Gson deserialization.
            Type timeCapsuleType = new TypeToken<TimeCapsule<List<VenueInternal>>>() {}.getType();
            // A missing file, read errors and parse errors are caught below.
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                timeCapsule = gson.fromJson(reader, timeCapsuleType);
            }
            Timber.i("Initialized VenueListLocalDataSource");
        } catch (FileNotFoundException e) {
            Timber.i("Initializing VenueListLocalDataSource -- File does not exist");
        } catch (IOException | JsonParseException e) {
            Timber.w(e, "Initializing VenueListLocalDataSource -- Could not read cache file");
        }
    }

    /**
     * Method to destroy persisted data
     */
    @Override
    public void destroy() {
        // Does not use database
        reset();
    }

    /**
     * Method to reset persisted data
     */
    public void reset() {
        timeCapsule = null;
    }

    /**
     * Gets the current data stored in the time capsule
     * @return data
     */
    @Override
    public List<VenueInternal> getCurrentData() {
        return timeCapsule != null ? timeCapsule.getData() : null;
    }

    /**
     * Checks if data in time capsule is fresh (not stale)
     * @return true if fresh, else false
     */
    @Override
    public Boolean isFresh() {
        long duration = super.cacheDuration;
        // A duration of 0, which means no expiration, makes isFresh false here and never true.
        return timeCapsule != null && duration > 0
                && (System.currentTimeMillis() - timeCapsule.getTimeStamp()) < duration;
    }

    @Override
    public void fetch(Object request, DataCallback cb) {
        // A request that is not a VenueListRequestInternal throws ClassCastException here.
        fetch((VenueListRequestInternal) request, cb);
    }

    /**
     * Reads the cached venue list of the request's environment from file.
     * @param request request holding the environment
     * @param cb DataCallback
     */
    public void fetch(VenueListRequestInternal request, DataCallback cb) {
        // The environment is recorded before the read, so a later setData targets the same
        // environment's file even if this read fails.
        environment = request.getData().getEnvironment();
        // Every environment other than production shares the dev cache file.
        String fileName = environment == Environment.PRODUCTION ? "SkimProdCache.mhf" : "SkimDevCache.mhf";
        try {
            Gson gson = GsonUtil.getGson();
            File file = new File(this.cacheDir, fileName);
            Type timeCapsuleType = new TypeToken<TimeCapsule<List<VenueInternal>>>() {}.getType();
            // Replaces the in-memory capsule. If the file exists but is empty, timeCapsule becomes
            // null and an error is reported to the callback.
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                timeCapsule = gson.fromJson(reader, timeCapsuleType);
            }
            if (timeCapsule == null) {
                cb.onError("Error reading List<VenueInternal>", new IOException("Empty cache file"), -1);
                return;
            }
            cb.onSuccess(timeCapsule.getData());
        } catch (IOException e) {
            // Read errors are reported to the callback; other exceptions propagate to the
            // caller.
            cb.onError("Error reading List<VenueInternal>", e, -1);
        }
    }

    /**
     * Method to set data
     * @param data object
     * @param cb DataCallback
     */
    @Override
    public void setData(List<VenueInternal> data, DataCallback cb) {
        Timber.d("Storing Venue List data to file");

        timeCapsule = new TimeCapsule<>(data);
        Gson gson = new Gson();
        // Serializes with a plain Gson while reading uses GsonUtil.getGson(), so the written and
        // read forms can differ if that instance is configured differently.
        File file = new File(this.cacheDir, this.environment == Environment.PRODUCTION ? "SkimProdCache.mhf" : "SkimDevCache.mhf");
        String json = gson.toJson(timeCapsule);
        try (Writer writer = new FileWriter(file)) {
            writer.write(json);
        } catch (IOException e) {
            // On a write failure only onError runs.
            cb.onError("Error writing List<VenueInternal>", e, -1);
            return;
        }

        cb.onSuccess(data);
    }
}
