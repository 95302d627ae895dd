/*
 * Binds one schedule session row. The constructor looks up the child views once, sets a click
 * handler that posts a navigation to "/event" with the session id stored in the item view's tag,
 * and builds an action row that hides itself when it has no actions. A full bind runs every
 * extra-data binding, fills time, title, subtitle, venue, actions, extra data and thumbnail, then
 * stores the id tag. A partial bind reads a map payload keyed by view-model property names and
 * refreshes only the matching parts. Both paths end by rebuilding the row's content description,
 * which reads the text the setters just wrote.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.AlphaSectionViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.IndividualSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.library.feature.schedule.view.widget.extra.ExtraDataBinding
import com.pritelor.library.feature.schedule.view.widget.extra.HighlightedSessionViewBinding
import com.pritelor.library.feature.schedule.view.widget.extra.SessionStatusViewBinding
import com.pritelor.library.feature.schedule.view.widget.extra.TypePhraseViewBinding
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

import kotlinx.coroutines.CoroutineScope

/**
 * The default extraDataBinding list is built from the theme and semantics parameters given earlier
 * in the same constructor, so each holder that uses the default gets its own three binding
 * instances.
 */
internal open class SessionViewHolder(
        itemView: View,
        protected open val dateFormatter: ScheduleDateFormatter,
        protected open val actionViewRecycler: ActionViewRecycler,
        protected open val actionModelOnClick: ((ActionModel) -> Unit)?,
        protected open val backgroundScope: CoroutineScope,
        protected open val semantics: ScheduleSemantics,
        protected open val theme: ScheduleTheme,
        protected open val actionLayoutConfig: ActionLayoutConfig,
        protected open val extraDataBinding: List<ExtraDataBinding> = listOf(
                SessionStatusViewBinding(),
                HighlightedSessionViewBinding(theme, semantics),
                TypePhraseViewBinding()
        )
) : ScheduleViewHolder<ScheduleSessionViewModel>(itemView) {

    companion object {

        const val TYPE_PHRASE_TAG = "type_phrase"
        const val RECOMMENDATION_EXTRA_KEY = "recommendation"
        private const val SESSION_STATUS = "session_status"

    }

    /**
     * requireViewById throws if the inflated layout lacks an id, so a layout missing any of these
     * views fails when the holder is constructed rather than during binding.
     */
    protected open val sectionContainer: LinearLayout = itemView.requireViewById(R.id.ll_schedule_section_row_container)
    protected open val title: TextView = itemView.requireViewById(R.id.tv_session_title)
    protected open val subtitle: TextView = itemView.requireViewById(R.id.tv_session_subtitle)
    protected open val time: TextView = itemView.requireViewById(R.id.tv_session_time)
    protected open val venue: TextView = itemView.requireViewById(R.id.tv_session_venue)
    protected open val locationImage: ImageView = itemView.requireViewById(R.id.iv_location)

    protected open val sessionThumbnailImage: ImageView = itemView.requireViewById(R.id.iv_session_thumbnail)

    protected open val actionDivider: View = itemView.requireViewById(R.id.divider_action_container)
    protected val actionContainer: ActionViewRow = itemView.requireViewById(R.id.avr_action_container)

    init {
        // The tag is read when the click happens, not when the listener is set, so it carries
        // whatever id the last onBind stored; a non-String tag yields a null serial.
        itemView.setOnClickListener {
            val nav = Nav("/event")
            nav.setSerial(it.tag as? String)
            ReplaceInfoUtil.post(nav)
        }

        actionContainer.run {
            recycler = actionViewRecycler
            actionOnClick = actionModelOnClick

            layoutManager = (
                    PrimaryActionLayoutManager(
                            actionLayoutConfig.primaryActions,
                            actionLayoutConfig.secondaryActions
                    ).apply {
                        // Hide the action row and its divider when there are no actions to show
                        onIsEmptyChanged = { isEmpty ->
                            if (isEmpty) {
                                // The divider becomes INVISIBLE and keeps its space, while the
                                // action row becomes GONE and collapses.
                                actionDivider.visibility = View.INVISIBLE
                                actionContainer.visibility = View.GONE
                            } else {
                                actionDivider.visibility = View.VISIBLE
                                actionContainer.visibility = View.VISIBLE
                            }
                        }
                    }
            )
        }
    }

    override fun onBind(item: ScheduleSessionViewModel) {
        // For the type-phrase binding, objectType is assigned from the item before bindView is
        // called on it.
        extraDataBinding.forEach {
            (it as? TypePhraseViewBinding)?.objectType = item.id.objectType
            it.bindView(itemView)
        }

        setTime(item)
        setTitle(item)
        setSubtitle(item)
        setVenue(item)
        setActions(item.actions)
        setExtraData(item.extraData)
        setThumbnailImage(item)
        // The click listener set in init reads this tag.
        itemView.tag = item.id.id
        // Runs last because it reads the text and descriptions the setters above have just
        // written.
        setCellContentDescription(item)
    }

    /**
     * Only the first payload is inspected. With no payloads nothing is refreshed, and a first
     * payload that is not a Map also returns without touching the views. Keys are matched against
     * property names, so a payload of mapOf("timeStop" to x) runs only setTime and then rebuilds
     * the description.
     */
    override fun onPartialBind(item: ScheduleSessionViewModel, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            val payload = (payloads[0] as? Map<*, *>) ?: return

            if (payload.containsKey(DefaultScheduleSessionViewModel::title.name)) {
                setTitle(item)
            }

            if (payload.containsKey(DefaultScheduleSessionViewModel::subtitle.name)) {
                setSubtitle(item)
            }

            // The displayed time depends on all four fields, so a change to any of them reformats
            // it.
            if (payload.containsKey(DefaultScheduleSessionViewModel::timeStart.name) ||
                    payload.containsKey(DefaultScheduleSessionViewModel::timeStop.name) ||
                    payload.containsKey(DefaultScheduleSessionViewModel::isTba.name) ||
                    payload.containsKey(DefaultScheduleSessionViewModel::timeDisplay.name)) {
                setTime(item)
            }

            if (payload.containsKey(DefaultScheduleSessionViewModel::venue.name)) {
                setVenue(item)
            }

            if (payload.containsKey(DefaultScheduleSessionViewModel::actions.name)) {
                setActions(item.actions)
            }

            if (payload.containsKey(DefaultScheduleSessionViewModel::extraData.name)) {
                setExtraData(item.extraData)
            }

            if (payload.containsKey(DefaultScheduleSessionViewModel::pictureUrl.name)) {
                setThumbnailImage(item)
            }

            // Rebuilt for every map payload, even when none of the keys matched.
            setCellContentDescription(item)
        }
    }


    /**
     * Joins the parts in this fixed order: title, session status, time, subtitle, highlight,
     * venue. Each view's contentDescription is preferred over its text. Nulls are dropped and
     * blank parts filtered out. For example, with title "Keynote", time "9:00" and venue "Hall A"
     * and the other parts empty, the result is "Keynote 9:00 Hall A". This replaces the title-only
     * description that setTitle writes.
     */
    protected open fun setCellContentDescription(item: ScheduleSessionViewModel) {
        sectionContainer.contentDescription = listOfNotNull(
            title.contentDescription?.toString() ?: title.text?.toString(),
            extraDataBinding.firstOrNull { it is SessionStatusViewBinding }?.let { (it as? SessionStatusViewBinding)?.contentDescription?.toString() },
            time.contentDescription?.toString() ?: time.text?.toString(),
            subtitle.contentDescription?.toString() ?: subtitle.text?.toString(),
            extraDataBinding.firstOrNull { it is HighlightedSessionViewBinding }?.let { (it as? HighlightedSessionViewBinding)?.contentDescription?.toString() },
            venue.contentDescription?.toString() ?: venue.text?.toString()
        ).filter { it.isNullOrBlank().not() }
            .joinToString(" ")
    }

    /**
     * A non-null timeDisplay wins outright. Alpha and individual sections get a time with the day,
     * and other sections get the time alone; only the first element of the formatter's pair is
     * shown.
     */
    private fun setTime(item: ScheduleSessionViewModel) {
        val timeText = when {
            item.timeDisplay != null -> item.timeDisplay
            item.section is AlphaSectionViewModel || item.section is IndividualSectionViewModel -> dateFormatter.formatSessionTimeAndDay(
                item.timeStart,
                item.timeStart,
                item.timeStop
            ).first
            else -> dateFormatter.formatSessionTime(item.timeStart, item.timeStop).first
        }
        // The time view takes the subtitle style. Values outside the Typeface range
        // NORMAL..BOLD_ITALIC leave the current typeface unchanged.
        if (theme.sessionSubtitleTextStyle in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
            time.setTypeface(null, theme.sessionSubtitleTextStyle)
        }
        time.text = timeText
        time.contentDescription = timeText
    }

    /**
     * A title that is only whitespace counts as missing and hides the view, whereas setSubtitle
     * only checks for empty.
     */
    protected open fun setTitle(item: ScheduleSessionViewModel) {
        if (item.title.isNullOrBlank().not()) {
            title.run {
                if (theme.sessionTitleTextStyle in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    setTypeface(null, theme.sessionTitleTextStyle)
                }
                text = item.title
                contentDescription = item.title
            }

            sectionContainer.contentDescription = item.title
            title.visible()
        } else {
            // Clearing the text matters because setCellContentDescription falls back to
            // title.text, and a recycled row would otherwise keep the old title there.
            title.text = null
            title.contentDescription = null
            title.gone()
        }
    }

    protected open fun setSubtitle(item: ScheduleSessionViewModel) {
        if (item.subtitle.isNullOrEmpty().not()) {
            subtitle.run {
                if (theme.sessionSubtitleTextStyle in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    setTypeface(null, theme.sessionSubtitleTextStyle)
                }
                text = item.subtitle
                contentDescription = item.subtitle
            }
            subtitle.visible()
        } else {
            subtitle.text = null
            subtitle.contentDescription = null
            subtitle.gone()
        }
    }

    /**
     * The venue gets no contentDescription, so the cell description uses its text.
     */
    protected open fun setVenue(item: ScheduleSessionViewModel) {
        // The location icon shares the venue's visibility.
        if (item.venue.isNullOrEmpty().not()) {
            venue.text = item.venue
            venue.visible()
            locationImage.visible()
        } else {
            venue.text = null
            venue.gone()
            locationImage.gone()
        }

    }

    /**
     * The row's visibility follows the onIsEmptyChanged callback installed in init.
     */
    protected open fun setActions(actions: Map<ActionType, ActionModel>) {
        actionContainer.setActions(actions)
    }

    /**
     * Each binding receives the same map, which may be null.
     */
    protected open fun setExtraData(extraData: Map<String, Any>?) {
        extraDataBinding.forEach { it.bindExtraData(extraData) }
    }

    protected open fun setThumbnailImage(item: ScheduleSessionViewModel) {
        // Hidden first so that a recycled row whose new item has no URL does not keep showing the
        // thumbnail view.
        sessionThumbnailImage.gone()
        val thumbnailPictureUrl = item.pictureUrl ?: return
        sessionThumbnailImage.visible()
        sessionThumbnailImage.contentDescription = "${item.title} - Thumbnail"
        val background: Drawable = sessionThumbnailImage.background
        // Only a GradientDrawable background is tinted; other background types keep their own
        // colour.
        if (background is GradientDrawable) {
            background.setColor(theme.sessionThumbnailBgColor)
        }
        // Clips the loaded image to the background's outline so it takes that shape.
        sessionThumbnailImage.clipToOutline = true

        val placeholderIcon =
                Theme.getDrawable(
                        "ic_session_thumbnail_placeholder",
                        true
                )

        // The placeholder shows while the image loads. Glide ties the request to the lifecycle of
        // whatever hosts itemView.
        Glide.with(itemView)
                .load(thumbnailPictureUrl)
                .placeholder(placeholderIcon)
                .into(sessionThumbnailImage)
    }
}
