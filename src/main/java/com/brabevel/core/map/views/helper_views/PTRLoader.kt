package com.brabevel.core.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The SDK's loading indicator: an indeterminate spinner that layouts place over content still
 * loading (images, routes, search results) and tint through backgroundTintList.
 */
class PTRLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
    }

    /** Shows the spinner, turning until the loader is hidden. */
    fun startInfiniteLoading() {
        isIndeterminate = true
        visibility = VISIBLE
    }
}
