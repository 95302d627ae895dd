package com.pritelor.ui.theming.view

import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

/**
 * A screen's look as the event sets it: named colours ("#rrggbb"), texts, images
 * ({"uri", "alt_text"}) and lists of them. A name the event does not set gives null, and the
 * screen keeps its own look for it.
 */
open class ViewTheme(private val values: JSONObject) {

    fun color(name: String): Int? = text(name)?.let { Color.parseColor(it) }

    fun text(name: String): String? = values.optString(name).takeIf { it.isNotEmpty() }

    fun image(name: String): ImageTheme? = values.optJSONObject(name)?.let { ImageTheme.from(it) }

    fun list(name: String): JSONArray = values.optJSONArray(name) ?: JSONArray()
}
