package com.selbero.azimov.model;

/**
 * A document of the event that a details section offers for download: its name, the URL of its
 * file and its size as shown to the user.
 */
public class Doc {

    private final String mName;
    private final String mUrl;
    private final String mSize;

    public Doc(String name, String url, String size) {
        mName = name;
        mUrl = url;
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The size shown to the user, e.g. "1.2 MB"; empty or null when unknown. */
    public String getSize() {
        return mSize;
    }
}
