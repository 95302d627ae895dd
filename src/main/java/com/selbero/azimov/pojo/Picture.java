package com.selbero.azimov.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture of a social network message as the server describes it: its url, width and height.
 */
public class Picture {

    private final String mUrl;
    private final int mWidth;
    private final int mHeight;

    public Picture(JSONObject json) {
        mUrl = json.optString("url", null);
        mWidth = json.optInt("width");
        mHeight = json.optInt("height");
    }

    public String getUrl() {
        return mUrl;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("url", mUrl).put("width", mWidth).put("height", mHeight);
    }
}
