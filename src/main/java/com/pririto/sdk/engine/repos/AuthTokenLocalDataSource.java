package com.pririto.sdk.engine.repos;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.engine.models.AuthToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;

import timber.log.Timber;

/**
 * The local, persisted layer for an {@link AuthToken}.
 */
public class AuthTokenLocalDataSource extends LocalDataSource<AuthToken> {
    public final File cacheDir;
    public TimeCapsule<AuthToken> timeCapsule = null;

    /**
     * The cache file lives directly under cacheDir with this fixed name, so there is one token
     * file per directory.
     */
    public final String fileName = "FrightenedBird";

    /**
     * Constructor, loads the cached token if a cache file exists.
     *
     * @param cacheDir directory holding the cache file
     */
    public AuthTokenLocalDataSource(File cacheDir) {
        this.cacheDir = cacheDir;

        try {
            // A missing file only means there is no cached token yet; a parse error is caught
            // below.
            loadCache();
            Timber.i("Initialized AuthTokenLocalDataSource.");
        } catch (FileNotFoundException e) {
            Timber.i("Initializing AuthTokenLocalDataSource. File does not exist");
        } catch (JsonParseException e) {
            Timber.w(e, "Initializing AuthTokenLocalDataSource. Could not read cache file");
        }
    }

    /**
     * Method to load cache data file
     * @throws FileNotFoundException if the cache file does not exist
     */
    public final void loadCache() throws FileNotFoundException {
        Gson gson = new Gson();
        File file = new File(this.cacheDir, this.fileName);
        // Captures the generic type TimeCapsule<AuthToken> so Gson can deserialize the full
        // parameterized type.
        Type timeCapsuleType = new TypeToken<TimeCapsule<AuthToken>>() {}.getType();
        // Parsing an empty file gives null, which leaves timeCapsule null and makes the token read
        // as absent.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            timeCapsule = gson.fromJson(reader, timeCapsuleType);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            Timber.w(e, "Error closing AuthToken cache file");
        }
    }

    /**
     * Method to destroy data object
     */
    @Override
    public void destroy() {
        // Does not use database
        timeCapsule = null;
    }

    /**
     * Method to get the current data {@link AuthToken}
     *
     * @return data
     */
    @Override
    public final AuthToken getCurrentData() {
        return timeCapsule != null ? timeCapsule.getData() : null;
    }

    /**
     * Method to check if the store {@link AuthToken} data is fresh
     *
     * @return true if fresh, else false
     */
    @Override
    public final Boolean isFresh() {
        long duration = super.cacheDuration;
        // With a zero or negative duration the token is never fresh. For example, a duration of
        // 60000 with a token stored 30 seconds ago counts as fresh.
        return timeCapsule != null && duration > 0
                && (System.currentTimeMillis() - timeCapsule.getTimeStamp()) < duration;
    }

    /**
     * Method to set the data for ({@link AuthToken}) into a local data source.
     *
     * @param data object
     * @param cb cb
     */
    @Override
    public final void setData(AuthToken data, DataCallback cb) {
        Timber.d("Storing AuthToken data to file.");

        // The in-memory token is replaced before the write, so it is updated even if the file
        // write fails.
        timeCapsule = new TimeCapsule<>(data);
        Gson gson = new Gson();
        File file = new File(this.cacheDir, this.fileName);
        String json = gson.toJson(timeCapsule);
        try (Writer writer = new FileWriter(file)) {
            writer.write(json);
        } catch (IOException e) {
            // On a write failure only onError runs.
            cb.onError("Error writing AuthToken", e, -1);
            return;
        }

        cb.onSuccess(data);
    }
}
