/*
 * Gives the state text colour of meeting rows from app resources; a subclass can override it to
 * change the colour.
 */
package com.pritelor.library.feature.meetings.view.theme

import android.content.Context
import androidx.core.content.ContextCompat
import com.pritelor.library.feature.meetings.R

/**
 * Colors of meeting rows.
 */
open class MeetingTheme {
    open fun stateTextColor(context: Context): Int =
        ContextCompat.getColor(context, R.color.meetings_item_state_text_color)
}
