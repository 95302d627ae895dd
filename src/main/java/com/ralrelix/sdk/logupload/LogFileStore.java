package com.ralrelix.sdk.logupload;

import android.content.Context;

import com.ralrelix.sdk.logging.SdkLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

/**
 * LogFileStore stores client log entries in files in the application's private storage
 */
public final class LogFileStore {
    public static final SdkLogger log = new SdkLogger(LogFileStore.class.getName());
    public final String fileName = "eventlog.log";
    public final Context context;
    public final LogUploadContext config;
    public final Semaphore lock;
    /**
     * The "-pending" file is always uploaded before the current file is rotated. Rotation renames
     * the current file to pending while holding the append lock, so no line is written during the
     * rename.
     */
    public Iterator pendingIterator = new Iterator() {
        @Override
        public boolean hasNext() {
            // hasNext stays true while either file exists. If the visitor does not delete the
            // pending file, next keeps returning it, and processFiles would loop over it
            // indefinitely.
            return context.getFileStreamPath(fileName + "-pending").exists()
                    || context.getFileStreamPath(fileName).exists();
        }

        @Override
        public Object next() {
            final File pending = context.getFileStreamPath(fileName + "-pending");
            if (pending.exists()) {
                return pending;
            }

            boolean acquired = false;
            try {
                lock.acquire();
                acquired = true;

                final File current = context.getFileStreamPath(fileName);
                if (!current.exists()) {
                    // A null return reaches the visitor as its file argument.
                    return null;
                }

                // Renaming means new appends start a fresh current file.
                if (!current.renameTo(pending)) {
                    log.d("Failed to rename current file to pending: " + pending.getName());
                    return null;
                }

                return pending;
            } catch (final InterruptedException e) {
                log.d("Interrupted locking log file");
            } finally {
                if (acquired) {
                    lock.release();
                }
            }

            return null;
        }
    };

    /**
     * Creates the LogFileStore
     *
     * @param context The application context
     * @param config  The log upload context
     */
    public LogFileStore(final Context context, final LogUploadContext config) {
        this.context = context;
        this.config = config;
        this.lock = new Semaphore(1);
    }

    /**
     * Appends a line of text to the current log file
     *
     * @param item The item to append
     */
    public void appendLine(final String item) {
        PrintStream stream = null;
        boolean acquired = false;

        try {
            // The same semaphore as rotation, so appends and renames never overlap.
            lock.acquire();
            acquired = true;

            try {
                stream = new PrintStream(context.openFileOutput(fileName, Context.MODE_APPEND));
            } catch (final FileNotFoundException e) {
                log.d("Could not open log file for writing");
            }

            if (stream != null) {
                stream.println(item);
            }
        } catch (final InterruptedException e) {
            log.d("Interrupted locking log file");
        } finally {
            closeQuietly(stream);

            // Released only when acquire succeeded, so the permit count never rises above one.
            if (acquired) {
                lock.release();
            }
        }

    }

    /**
     * The log files that are waiting to be uploaded
     *
     * @return The iterator of the pending log files
     */
    public Iterator<File> pendingFiles() {
        // The pending file is listed before the current file so the older entries come first.
        final List pendingFiles = new ArrayList();

        final File pending = context.getFileStreamPath(fileName + "-pending");
        if (pending.exists()) {
            pendingFiles.add(pending);
        }

        final File current = context.getFileStreamPath(fileName);
        if (current.exists()) {
            pendingFiles.add(current);
        }

        return pendingFiles.iterator();
    }

    /**
     * Stops at the first failing file, wrapping its error with the name of the operation and the
     * count done so far. Example: "upload file 'x' (2) failed".
     */
    public int processFiles(final LogFileVisitor fn, final Iterator<File> files, final String fnName) throws Exception {
        int count = 0;

        while (files.hasNext()) {
            final File file = files.next();
            try {
                fn.process(file);
                ++count;
            } catch (final Exception ex) {
                final String message = String.format(Locale.US, "%s file '%s' (%d) failed", fnName, file.getName(), count);
                throw new ExecutionException(message, ex);
            }
        }

        return count;
    }

    /**
     * Null entries are skipped and close errors are only logged, so callers can pass streams that
     * never opened.
     */
    public void closeQuietly(final Closeable... closeables) {
        for (final Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (final IOException e) {
                log.d("Could not close stream");
            }
        }
    }

    /**
     * A visitor to iterate over available log files
     */
    public interface LogFileVisitor {
        /**
         * Processes a specified file when supplied to a LogFileVisitor
         *
         * @param file The file to be processed
         *
         * @throws Exception Thrown when file could not be processed
         */
        void process(final File file) throws Exception;
    }
}
