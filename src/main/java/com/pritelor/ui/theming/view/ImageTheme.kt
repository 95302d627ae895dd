package com.pritelor.ui.theming.view

import android.net.Uri
import org.json.JSONObject

/**
 * A themed image: where it is, and the text read out for it.
 */
data class ImageTheme(val uri: Uri?, val altText: String?) {

    companion object {
        fun from(json: JSONObject) = ImageTheme(
            json.optString("uri").takeIf { it.isNotEmpty() }?.let { Uri.parse(it) },
            json.optString("alt_text").takeIf { it.isNotEmpty() }
        )
    }
}
