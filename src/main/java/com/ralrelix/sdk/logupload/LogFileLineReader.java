/*
 * Visitor that reads a log file line by line into a shared list. A read error is logged and
 * swallowed, so processFiles still counts the file as processed, and the reader is closed in every
 * case.
 */
package com.ralrelix.sdk.logupload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public final class LogFileLineReader implements LogFileStore.LogFileVisitor {
    public final LogFileStore store;
    /**
     * Collects the lines of every file processed, in file order.
     */
    public final List lines;

    public LogFileLineReader(final LogFileStore store, final List lines) {
        this.store = store;
        this.lines = lines;
    }

    @Override
    public void process(final File file) throws Exception {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (final IOException e) {
            LogFileStore.log.d("Could not read log file: " + file.getName());
        } finally {
            store.closeQuietly(reader);
        }
    }
}
