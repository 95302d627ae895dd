/*
 * Holds an annotation layer's identifier, color, optional text and mutable icon. Each instance
 * gets a random UUID identifier unless one is given.
 */
package com.brabevel.core.map.models

import android.graphics.Color
import android.graphics.drawable.Drawable
import java.util.UUID

@Deprecated("replaced with PTRMapLayer")
class PTRMapViewAnnotationLayer(
        val identifier: String = UUID.randomUUID().toString(),
        val color: Int = Color.BLACK,
        val text: String? = null,
        var icon: Drawable? = null,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PTRMapViewAnnotationLayer

        // Only the identifier is compared, so layers that differ in color, text or icon are still
        // equal, which matches hashCode.
        if (identifier != other.identifier) return false

        return true
    }

    override fun hashCode() = identifier.hashCode()
}
