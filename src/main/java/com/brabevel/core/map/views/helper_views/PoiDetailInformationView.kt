package com.brabevel.core.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One line of extra POI information in the details sheet (price range, review summary). It hides
 * itself while it has no text, so an empty line takes no room.
 */
class PoiDetailInformationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Shows [information], or hides the line when it is null or blank. */
    fun setInformation(information: CharSequence?) {
        text = information ?: ""
        visibility = if (information.isNullOrBlank()) GONE else VISIBLE
    }
}
