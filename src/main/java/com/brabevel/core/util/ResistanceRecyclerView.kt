package com.brabevel.core.util

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal list (the POI carousel) whose flings meet resistance: the fling speed is scaled
 * down by [resistance], so a swipe moves about one card instead of racing through the list.
 */
class ResistanceRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /** Share of the fling speed that is kept, 0..1. */
    var resistance: Float = DEFAULT_RESISTANCE
        set(value) {
            field = value.coerceIn(0f, 1f)
        }

    override fun fling(velocityX: Int, velocityY: Int): Boolean =
        super.fling((velocityX * resistance).toInt(), (velocityY * resistance).toInt())

    companion object {
        const val DEFAULT_RESISTANCE = 0.5f
    }
}
