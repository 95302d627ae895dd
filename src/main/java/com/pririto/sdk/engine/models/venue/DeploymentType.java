/*
 * Lists the deployment types, each bound by Gson to the lowercase JSON string in its annotation.
 */
package com.pririto.sdk.engine.models.venue;

import com.google.gson.annotations.SerializedName;

public enum DeploymentType {
    @SerializedName("koi")
    KOI,
    @SerializedName("kor")
    KOR,
    @SerializedName("iso")
    ISO
}
