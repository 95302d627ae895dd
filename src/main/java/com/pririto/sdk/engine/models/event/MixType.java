/*
 * Mix kinds that Gson reads from the JSON strings single and nestedTranslate; value holds the same
 * string for use in code.
 */
package com.pririto.sdk.engine.models.event;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the type of Mix
 */
public enum MixType {
    @SerializedName("single")
    SINGLE("single"),

    @SerializedName("nestedTranslate")
    NESTED("nestedTranslate");

    public final String value;

    MixType(String value) {
        this.value = value;
    }

}
