package com.brabevel.core.util

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that resists flings: their speed is cut by [resistance] (0 keeps it, 1 stops
 * flings), so a carousel of cards moves about one card per swipe and its snap helper settles it.
 */
class ResistanceRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var resistance: Float = DEFAULT_RESISTANCE
        set(value) {
            field = value.coerceIn(0f, 1f)
        }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        val keep = 1f - resistance
        return super.fling((velocityX * keep).toInt(), (velocityY * keep).toInt())
    }

    companion object {
        const val DEFAULT_RESISTANCE = 0.6f
    }
}
