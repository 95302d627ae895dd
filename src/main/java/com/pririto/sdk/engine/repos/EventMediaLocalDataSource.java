/*
 * Keeps the event media in memory inside a time-stamped TimeCapsule and mirrors it to a JSON file
 * in the cache directory. The constructor loads an earlier file, setData replaces both copies, and
 * isFresh compares the capsule's age with the cache duration.
 */
package com.pririto.sdk.engine.repos;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.engine.models.event.EventMediaInternal;
import com.pririto.sdk.engine.utils.GsonUtil;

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
 * The local, persisted layer for an {@link EventMediaInternal}.
 */
public class EventMediaLocalDataSource extends LocalDataSource<EventMediaInternal> {
    public final File cacheDir;
    public TimeCapsule<EventMediaInternal> timeCapsule = null;

    public final String fileName = "EventMedia";

    /**
     * Constructor, loads the cached event media if a cache file exists.
     *
     * @param cacheDir directory holding the cache file
     */
    public EventMediaLocalDataSource(File cacheDir) {
        this.cacheDir = cacheDir;

        // A missing file is logged at info level and unreadable or malformed JSON at warn level;
        // either way timeCapsule stays null, so getCurrentData returns null and isFresh returns
        // false until setData runs.
        try {
            Gson gson = GsonUtil.getGson();
            File file = new File(this.cacheDir, this.fileName);
            // Captures the generic type TimeCapsule<EventMediaInternal> for Gson deserialization.
            Type timeCapsuleType = new TypeToken<TimeCapsule<EventMediaInternal>>() {}.getType();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                timeCapsule = gson.fromJson(reader, timeCapsuleType);
            }
            Timber.i("Initialized EventMediaLocalDataSource.");
        } catch (FileNotFoundException e) {
            Timber.i("Initializing EventMediaLocalDataSource. File does not exist");
        } catch (IOException | JsonParseException e) {
            Timber.w(e, "Initializing EventMediaLocalDataSource. Could not read cache file");
        }
    }

    @Override
    public void destroy() {
        // Only the in-memory copy is dropped; the file stays, so a new instance loads it again.
        timeCapsule = null;
    }

    @Override
    public final EventMediaInternal getCurrentData() {
        return timeCapsule != null ? timeCapsule.getData() : null;
    }

    @Override
    public final Boolean isFresh() {
        long duration = super.cacheDuration;
        // With a duration of 60000 ms, data stamped 30 s ago is fresh and data stamped 90 s ago is
        // not; a duration of 0 or below is never fresh.
        return timeCapsule != null && duration > 0
            && (System.currentTimeMillis() - timeCapsule.getTimeStamp()) < duration;
    }

    @Override
    public final void setData(EventMediaInternal data, DataCallback cb) {
        Timber.d("Storing EventMedia data to file.");

        // The memory copy is replaced before the write, so if writing fails the new data is still
        // served from memory while the file keeps its older content, and cb gets code -1.
        timeCapsule = new TimeCapsule<>(data);
        File file = new File(this.cacheDir, this.fileName);
        String json = GsonUtil.getGson().toJson(timeCapsule);
        try (Writer writer = new FileWriter(file)) {
            writer.write(json);
        } catch (IOException e) {
            cb.onError("Error writing EventMedia", e, -1);
            return;
        }

        cb.onSuccess(data);
    }
}
