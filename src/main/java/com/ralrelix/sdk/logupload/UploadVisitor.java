package com.ralrelix.sdk.logupload;

import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.rest.PostCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the event lines of one log file to the analytics URL and deletes the file once the server took them.
 */
public final class UploadVisitor implements LogFileStore.LogFileVisitor {

    public final LogFileStore store;
    public final String url;

    public UploadVisitor(LogFileStore store, String url) {
        this.store = store;
        this.url = url;
    }

    @Override
    public void process(File file) throws Exception {
        List<String> lines = new ArrayList<>();
        new LogFileLineReader(store, lines).process(file);
        new PostCall<Void>(SdkComponents.getInstance().restClient).execute(url, null, lines, null);
        if (!file.delete()) {
            LogFileStore.log.d("Could not delete uploaded log file: " + file.getName());
        }
    }
}
