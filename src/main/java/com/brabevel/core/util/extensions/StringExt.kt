/*
 * Turns strings into colors, styled text and color palettes. toColorInt adds a missing "#" and
 * falls back first to a default string, then to black. The palette helpers pass that color int
 * through the theme or surface variation generators and wrap the result in a ColorVariant.
 */
package com.brabevel.core.util.extensions

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.text.HtmlCompat
import com.brabevel.core.map.models.ColorVariant

/**
 * Returns the parsed color, else the parsed default, else black; e.g. "FF0000" gets a "#" and
 * parses to opaque red.
 */
internal fun String.toColorInt(defaultColorString: String): Int {
    var parsedColor: Int

    // Surrounding whitespace is ignored when checking for the "#" prefix, so " #fff" stays
    // "#fff" once trimmed.
    val hexColorString = if (!this.trim().startsWith("#")) {
        "#${this.trim()}"
    } else {
        // Already-prefixed strings pass through untrimmed here; the trim below removes the
        // surrounding whitespace.
        this
    }
    val cleanedHexColorString = hexColorString.trim()

    try {
        parsedColor = Color.parseColor(cleanedHexColorString)
    } catch (e: Exception) {
        // Describe the problematic string and fall back to the default color
        val errorMessage = "Error parsing color string: $this. Falling back to default color."
        parsedColor = try {
            Color.parseColor(defaultColorString)
        } catch (e: Exception) {
            val fallbackErrorMessage = "Error parsing default color string: $defaultColorString"
            Color.BLACK
        }
    }
    return parsedColor
}

internal fun String.toHtmlSpanned(): Spanned {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * color1 spans [0, startIndex) and color2 spans [startIndex, endIndex); text after endIndex keeps
 * its default color, e.g. "Hello World" with 6 and 11 colors "Hello " and "World" separately.
 */
internal fun String.formatWithDifferentColors(
    color1: Int,
    color2: Int,
    startIndex: Int,
    endIndex: Int
): Spannable {
    val spannable = SpannableString(this)

    // Apply color1 for the first part
    spannable.setSpan(
        ForegroundColorSpan(color1),
        0,
        startIndex,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    // Apply color2 for the second part
    spannable.setSpan(
        ForegroundColorSpan(color2),
        startIndex,
        endIndex,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    return spannable
}

internal fun String.toThemeColorVariants(defaultColorString: String): ColorVariant {
    return ColorVariant(this.toColorInt(defaultColorString).toThemeColorVariations())
}

internal fun String.toSurfaceColorVariants(defaultColorString: String): ColorVariant {
    return ColorVariant(this.toColorInt(defaultColorString).toSurfaceColorVariations())
}
