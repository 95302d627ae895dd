/*
 * Turns a JSON string into PointrServiceParams with that class's shared Gson instance, returning
 * null when parsing fails.
 */
package com.brabevel

import com.google.gson.JsonParseException
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.service.PointrServiceParams

internal object ServiceParamsParser {
    fun parseServiceParams(serializedParams: String): PointrServiceParams? {
        try {
            return PointrServiceParams.gson.fromJson(serializedParams,
                PointrServiceParams::class.java)
        } catch (e: JsonParseException) {
            // Only JsonParseException is caught; the log names the class, not the input text.
            Plog.e("Failed to deserialize ${PointrServiceParams::class.java}")
            return null
        }
    }
}
