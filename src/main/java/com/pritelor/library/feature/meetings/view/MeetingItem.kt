/*
 * Renders one meeting row in Compose by inflating a view-binding layout and filling it from a
 * ScheduleMeetingViewModel. The day and time strings are formatted by ScheduleDateFormatter and
 * remembered. The update block then applies styling, date, time, title, venue and label to the
 * binding. A click launches a coroutine in backgroundScope that builds a meeting URI from the
 * item's id and, when one is returned, hands it to onItemClick as a Nav.
 */
package com.pritelor.library.feature.meetings.view

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.pritelor.library.feature.meetings.databinding.MeetingRowBinding
import com.pritelor.library.feature.meetings.semantics.MeetingsSemantics
import com.pritelor.library.feature.meetings.util.LegacyMeetingUtils
import com.pritelor.library.feature.meetings.view.model.ScheduleMeetingViewModel
import com.pritelor.library.feature.meetings.view.theme.MeetingTheme
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.visible
import com.selbero.azimov.pojo.Nav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
@Suppress("FunctionNaming", "LongParameterList")
public fun MeetingItem(
    item: ScheduleMeetingViewModel,
    dateFormatter: ScheduleDateFormatter,
    semantics: MeetingsSemantics,
    theme: MeetingTheme,
    onItemClick: (Nav) -> Unit,
    backgroundScope: CoroutineScope,
    modifier: Modifier = Modifier,
    sectionStart: Boolean = false,
) {
    // Keyed on the item's day and times, so a recomposition with a new item for the same slot
    // recomputes the day and time strings.
    val formattedDate = remember(dateFormatter, item.day) { dateFormatter.formatSectionDay(item.day) }
    val formattedTime = remember(dateFormatter, item.timeStart, item.timeStop) {
        dateFormatter.formatSessionTime(item.timeStart, item.timeStop)
    }
    // The click does not call onItemClick directly: the URI lookup runs in backgroundScope, and
    // nothing is passed on when meetingUri returns null.
    val onClick: () -> Unit = {
        backgroundScope.launch {
            LegacyMeetingUtils.meetingUri(item.id.id)?.let {
                onItemClick.invoke(Nav(it))
            }
        }
    }
    val context: Context = LocalContext.current
    // Each setter sets every view state it touches, such as visibility in both cases, so a later
    // update with a different item leaves no values from the earlier one.
    AndroidViewBinding(
        MeetingRowBinding::inflate,
        modifier = modifier.clickable(onClick = onClick),
        update = remember(theme, context, sectionStart, item, semantics) {
            {
                setInitial(theme, context)
                // The day header shows only on a section's first row. setDate must call visible()
                // because an earlier update may have hidden the view with gone().
                if (sectionStart) setDate(formattedDate) else tvMeetingDay.gone()
                setTime(formattedTime)
                setTitle(item)
                setVenue(item)
                setLabel(semantics)
            }
        }
    )
}

/**
 * Clears elevation and background so the row draws on its parent's surface; the label colour is
 * resolved from the theme against the current Context.
 */
private fun MeetingRowBinding.setInitial(theme: MeetingTheme, context: Context) {
    root.apply {
        elevation = 0f
        setBackgroundColor(Color.TRANSPARENT)
    }
    tvMeetingLabel.setTextColor(theme.stateTextColor(context))
}

/**
 * The first string of the pair is the shown text and the second becomes the content description
 * for accessibility.
 */
private fun MeetingRowBinding.setTime(formattedTime: Pair<String, String>) {
    tvMeetingTime.apply {
        text = formattedTime.first
        contentDescription = formattedTime.second
    }
}

/**
 * Only the first string of the pair is used here; the second is ignored.
 */
private fun MeetingRowBinding.setDate(
    formattedDate: Pair<String, String>,
) {
    tvMeetingDay.apply {
        text = formattedDate.first
        visible()
    }
}

private fun MeetingRowBinding.setTitle(
    item: ScheduleMeetingViewModel,
) {
    tvMeetingTitle.text = item.title
}

/**
 * A null or empty venue hides both the text and the location icon. Otherwise the venue wraps to at
 * most two lines, and both views are made visible again in case an earlier update hid them.
 */
private fun MeetingRowBinding.setVenue(
    item: ScheduleMeetingViewModel,
) {
    tvMeetingLocation.run {
        when {
            item.venue.isNullOrEmpty() -> {
                visibility = View.GONE
                ivLocation.visibility = View.GONE
            }

            else -> {
                text = item.venue
                isSingleLine = false
                maxLines = 2
                visibility = View.VISIBLE
                ivLocation.visibility = View.VISIBLE
            }
        }
    }
}

private fun MeetingRowBinding.setLabel(
    semantics: MeetingsSemantics,
) {
    tvMeetingLabel.text = semantics.meetingItemLabel
}
