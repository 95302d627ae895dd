/*
 * Renders one schedule session row in Compose by hosting an inflated view-binding layout and
 * filling its views from a ScheduleSessionViewModel. SessionItem remembers the formatted day and
 * time, builds a click handler that navigates first and then reports a track on the background
 * scope, and in the AndroidViewBinding update block runs the one-time setup before the per-item
 * setters. The remembered isInitialized flag is the state that limits setInitial to a single run
 * per composed row. The extra data bindings are attached to the details root first, and
 * setExtraData later gives them the item's extra data.
 */
package com.pritelor.library.feature.discover.view.sections.sessions

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidViewBinding

import com.bumptech.glide.Glide
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.library.feature.discover.analytics.SessionTrack
import com.pritelor.reminders.feature.data.asDataObject
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.databinding.ScheduleV2SessionRowBinding
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.library.feature.schedule.view.widget.extra.ExtraDataBinding
import com.pritelor.library.feature.schedule.view.widget.extra.HighlightedSessionViewBinding
import com.pritelor.library.feature.schedule.view.widget.extra.SessionStatusViewBinding
import com.pritelor.library.feature.schedule.view.widget.extra.TypePhraseViewBinding
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The default extraDataBindings argument is evaluated on each call, so when the caller passes
 * none, a new list of three bindings is built on every recomposition.
 */
@Composable
internal fun SessionItem(
    modifier: Modifier = Modifier,
    item: ScheduleSessionViewModel,
    actionViewRecycler: ActionViewRecycler,
    actionModelOnClick: (ActionModel) -> Unit,
    actionLayoutConfig: ActionLayoutConfig,
    dateFormatter: ScheduleDateFormatter,
    semantics: ScheduleSemantics,
    theme: ScheduleTheme,
    showDate: Boolean = false,
    onItemClick: (Nav) -> Unit,
    onTrack: (SessionTrack) -> Unit,
    backgroundScope: CoroutineScope,
    extraDataBindings: List<ExtraDataBinding> = listOf(
        SessionStatusViewBinding(),
        HighlightedSessionViewBinding(theme, semantics, false),
        TypePhraseViewBinding(),
    ),
) {
    // Keyed on the formatter and the day, so the formatted day is recomputed whenever the item's
    // day changes.
    val formattedDate = remember(dateFormatter, item.day) { dateFormatter.formatSectionDay(item.day) }
    // Same as the date: keyed on the start and stop times, so a changed time is reformatted on the
    // next composition.
    val formattedTime = remember(dateFormatter, item.timeStart, item.timeStop) {
        dateFormatter.formatSessionTime(item.timeStart, item.timeStop)
    }

    ////////////////////////////////////////////////////////////////////////////
    // Bind View
    ////////////////////////////////////////////////////////////////////////////
    var isInitialized by remember { mutableStateOf(false) }

    // Remembered on item, onItemClick, backgroundScope and onTrack, so the same lambda is reused
    // until one of them changes and the clickable modifier is not rebuilt needlessly.
    val handleOnClick: () -> Unit = remember(item, onItemClick, backgroundScope, onTrack) {
        {
            val onClickNav = Nav("/event")
            // The event Nav carries the session id as its serial, for example id "123" gives a Nav
            // to "/event" with serial "123".
            onClickNav.serial = item.id.id
            onItemClick(onClickNav)

            // Navigation runs synchronously before this launch, so building and reporting the
            // track never delays the click response.
            backgroundScope.launch {
                // asDataObject can yield null, in which case originalSerial is null and is passed
                // into the track unchanged.
                val originalSerial = item.id.asDataObject()?.original_serial()
                val track = SessionTrack(
                    item.id.id,
                    originalSerial,
                    item.title,
                    "session",
                    "e",
                )
                onTrack(track)
            }
        }
    }

    // The factory inflates the row layout, while update runs on the first composition and again on
    // each recomposition, so every setter below must fully overwrite the view state it touches.
    AndroidViewBinding(
        modifier = modifier
            .clickable(onClick = handleOnClick)
            .padding(bottom = dimensionResource(id = R.dimen.discover_padding_medium)),
        factory = { inflater, parent, attachToParent ->
            ScheduleV2SessionRowBinding.inflate(inflater, parent, attachToParent)
        },
        update = {
            if (!isInitialized) {
                // Runs only once because isInitialized is remembered, so later changes to the
                // recycler, click callback or layout config are not reapplied to this row.
                setInitial(
                    this,
                    actionViewRecycler = actionViewRecycler,
                    actionModelOnClick = actionModelOnClick,
                    actionLayoutConfig = actionLayoutConfig,
                )
                isInitialized = true
            }

            extraDataBindings.forEach {
                if (it is TypePhraseViewBinding) {
                    // Set ObjectType for the session before binding the phrase text
                    it.objectType = item.id.objectType
                }

                // Each binding is attached to the details root here, before setExtraData gives it
                // the item's extra data further down.
                it.bindView(rowDetails.root)
            }

            if (showDate) {
                setDate(this, formattedDate, theme)
            } else {
                // Hidden explicitly so the date does not stay visible if showDate turns false on a
                // later update.
                rowDetails.tvSessionDate.gone()
            }

            setTime(this, item, formattedTime, theme)
            setTitle(this, item, theme)
            setSubtitle(this, item, theme)
            setActions(this, item.actions)
            setExtraData(extraDataBindings, item.extraData)

            setThumbnailImage(this, item, theme)
        },
    )
}

/**
 * One-time setup: makes the root flat and transparent, and connects the action container to the
 * shared recycler, click callback and a layout manager built from the primary and secondary action
 * config.
 */
private fun setInitial(
    binding: ScheduleV2SessionRowBinding,
    actionViewRecycler: ActionViewRecycler,
    actionModelOnClick: (ActionModel) -> Unit,
    actionLayoutConfig: ActionLayoutConfig,
) {
    binding.root.apply {
        elevation = 0f
        setBackgroundColor(Color.TRANSPARENT)
    }

    binding.rowActions.apply {
        avrActionContainer.recycler = actionViewRecycler
        avrActionContainer.actionOnClick = actionModelOnClick
        val manager = PrimaryActionLayoutManager(
            actionLayoutConfig.primaryActions,
            actionLayoutConfig.secondaryActions,
        )

        // When there are no actions, the divider becomes INVISIBLE and keeps its space, while the
        // action container becomes GONE and takes no space.
        manager.onIsEmptyChanged = { isEmpty ->
            if (isEmpty) {
                dividerActionContainer.visibility = View.INVISIBLE
                avrActionContainer.visibility = View.GONE
            } else {
                dividerActionContainer.visibility = View.VISIBLE
                avrActionContainer.visibility = View.VISIBLE
            }
        }

        avrActionContainer.layoutManager = manager
    }
}

/**
 * Only the first element of the formatted pair is displayed; the second, nullable element is
 * ignored.
 */
private fun setDate(
    binding: ScheduleV2SessionRowBinding,
    formattedDate: Pair<String, String?>,
    theme: ScheduleTheme,
) = with(binding.rowDetails) {
    tvSessionDate.run {
        // 0..3 spans Typeface.NORMAL through BOLD_ITALIC, so any other theme value leaves the
        // current typeface as it is.
        if (theme.sessionSubtitleTextStyle in Typeface.NORMAL..3) {
            setTypeface(null, theme.sessionSubtitleTextStyle)
        }
        text = formattedDate.first
        visible()
        setTextColor(theme.sessionSubtitleTextColor)
    }
}

private fun setTime(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleSessionViewModel,
    formattedTime: Pair<String, String>,
    theme: ScheduleTheme,
) = with(binding.rowDetails) {
    tvSessionTime.run {
        // Prefer custom time display over formatted time
        text = item.timeDisplay ?: formattedTime.first
        // The content description follows whichever text was chosen, and the second element of
        // formattedTime is not used.
        contentDescription = text

        if (theme.sessionSubtitleTextStyle in Typeface.NORMAL..3) {
            setTypeface(null, theme.sessionSubtitleTextStyle)
        }

        setTextColor(theme.sessionSubtitleTextColor)
    }
}

private fun setTitle(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleSessionViewModel,
    theme: ScheduleTheme,
) = with(binding) {
    rowDetails.tvSessionTitle.run {
        // A blank title skips the text update, so the old text stays in the view but is hidden
        // below, and the container's content description keeps its previous value.
        if (item.title.isNotBlank()) {
            if (theme.sessionTitleTextStyle in Typeface.NORMAL..3) {
                setTypeface(null, theme.sessionTitleTextStyle)
            }

            text = item.title
            contentDescription = item.title
            llScheduleSectionRowContainer.contentDescription = "${item.title} - Cell"
        }
        if (item.title.isNotBlank()) visible() else gone()
    }
}

private fun setSubtitle(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleSessionViewModel,
    theme: ScheduleTheme,
) = with(binding.rowDetails) {
    tvSessionSubtitle.run {
        // isNullOrEmpty, unlike the blank check on the title, means a whitespace-only subtitle is
        // still shown.
        if (!item.subtitle.isNullOrEmpty()) {
            if (theme.sessionSubtitleTextStyle in Typeface.NORMAL..3) {
                setTypeface(null, theme.sessionSubtitleTextStyle)
            }
            text = item.subtitle
            contentDescription = item.subtitle
            setTextColor(theme.sessionSubtitleTextColor)
        }
        if (!item.subtitle.isNullOrEmpty()) visible() else gone()
    }
}

private fun setActions(
    binding: ScheduleV2SessionRowBinding,
    actions: Map<ActionType, ActionModel>,
) = with(binding.rowActions) {
    // Visibility of the divider and container is handled by the onIsEmptyChanged callback
    // installed in setInitial, not in this function.
    avrActionContainer.setActions(actions)
}

private fun setExtraData(
    extraDataBinding: List<ExtraDataBinding>,
    extraData: Map<String, Any>,
) {
    // Every binding receives the same complete map and picks out whatever entries it reads.
    extraDataBinding.forEach { it.bindExtraData(extraData) }
}

private fun setThumbnailImage(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleSessionViewModel,
    theme: ScheduleTheme,
) = with(binding.rowDetails) {
    ivSessionThumbnail.run {

        // Hidden first so that a row whose pictureUrl becomes null does not keep showing an old
        // thumbnail, and return@run then skips the rest of the block.
        gone()
        item.pictureUrl ?: return@run

        visible()
        contentDescription = "${item.title} - Thumbnail"

        // Set a background color which is shown when the image is loading
        background.run {
            // The loading color is applied only when the background is a GradientDrawable; any
            // other background, or none, is left untouched.
            if (this is GradientDrawable) {
                setColor(theme.sessionThumbnailBgColor)
            }
        }

        // Clips the loaded image to the outline of the background shape.
        clipToOutline = true

        // Glide's request is tied to the row's root view, and the placeholder drawable is looked
        // up by name from Theme.
        Glide.with(binding.root)
            .load(item.pictureUrl)
            .placeholder(Theme.getDrawable("ic_session_thumbnail_placeholder", true))
            .into(this)
    }
}
