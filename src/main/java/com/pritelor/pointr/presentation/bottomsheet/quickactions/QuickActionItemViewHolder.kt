/*
 * Binds one PointrScheduleItem into the quick-action row. Every bind sets the visibility of the
 * subtitle, venue, time, day and favourite views in both branches, so a recycled row does not keep
 * the previous item's values. Only session items get times and a favourite button; all other items
 * hide these views. Tapping the row passes the bound item to onClick.
 */
package com.pritelor.pointr.presentation.bottomsheet.quickactions

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.config.CONFIG
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.pointr.R
import com.pritelor.pointr.databinding.ItemQuickActionBinding
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.pritelor.pointr.presentation.theme.PointrTheme
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Event
import com.selbero.azimov.util.ImageUtil

/**
 * A quick action row: thumbnail, title, subtitle, the session's time and day, its venue and a
 * favourite button for sessions. Rows shown inside a venue's own details leave the venue line out
 * ([insideVenueDetails]), since the venue is the one the card already shows.
 */
open class QuickActionItemViewHolder(
    private val theme: PointrTheme,
    private val dateFormatter: ScheduleDateFormatter,
    private val insideVenueDetails: Boolean,
    private val fragmentActivity: FragmentActivity?,
    itemView: View,
    private val onClick: (PointrScheduleItem) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    private val binding = ItemQuickActionBinding.bind(itemView)

    open fun onBind(item: PointrScheduleItem) {
        val context = itemView.context
        with(binding) {
            tvTitle.text = item.title
            tvTitle.setTextColor(Theme.getColor(context, R.color.pointr_quick_action_item_title_text_color))
            // A theme style of 0 skips setTypeface; any other value is applied on top of the
            // view's current typeface.
            if (theme.quickActionItemTitleTextStyle != 0) {
                tvTitle.setTypeface(tvTitle.typeface, theme.quickActionItemTitleTextStyle)
            }

            if (item.subtitle.isNullOrBlank()) {
                tvSubtitle.gone()
            } else {
                tvSubtitle.visible()
                tvSubtitle.text = item.subtitle
                tvSubtitle.setTextColor(Theme.getColor(context, R.color.pointr_quick_action_item_subtitle_text_color))
                if (theme.quickActionItemSubtitleTextStyle != 0) {
                    tvSubtitle.setTypeface(tvSubtitle.typeface, theme.quickActionItemSubtitleTextStyle)
                }
            }

            // The venue line is hidden inside a venue's details and whenever the venue title is
            // null or blank.
            if (insideVenueDetails || item.venueTitle.isNullOrBlank()) {
                tvSessionVenue.gone()
            } else {
                tvSessionVenue.visible()
                tvSessionVenue.text = item.venueTitle
            }

            ivSessionThumbnail.setBackgroundColor(theme.quickActionItemThumbnailBgColor)
            // A null picture URL is passed on as an empty string.
            ImageUtil.PopulateImageView.with(ivSessionThumbnail, item.pictureUrl ?: "")
                .placeholder(R.drawable.ic_pointr_quick_action_item_thumbnail_placeholder)
                .run()

            if (item is PointrScheduleSessionItem) {
                // Each formatter call returns a pair: the visible text and a spoken form, which
                // becomes the contentDescription for screen readers.
                val (time, timeAudible) = dateFormatter.formatSessionTime(item.timeStart, item.timeStop)
                tvSessionTime.visible()
                tvSessionTime.text = time
                tvSessionTime.contentDescription = timeAudible
                val (day, dayAudible) = dateFormatter.formatSectionDay(item.timeStart)
                tvSessionDate.visible()
                tvSessionDate.text = day
                tvSessionDate.contentDescription = dayAudible

                val activity = fragmentActivity
                // The favourite button needs a numeric serial. An identifier such as "42" gives
                // 42, while "abc" gives null and hides the button, as does a holder without an
                // activity.
                val serial = item.identifier.id.toLongOrNull()
                if (activity != null && serial != null) {
                    favButton.visible()
                    // The favourite view is set up for an Event built from that serial. The
                    // config's separator setting for the "event" type is passed along with it.
                    favButton.initInBackgroundFavoriteViewWith(
                        Event(serial),
                        "",
                        activity,
                        CONFIG.enableFavoriteSeparatorForType("event")
                    )
                } else {
                    favButton.gone()
                }
            } else {
                tvSessionTime.gone()
                tvSessionDate.gone()
                favButton.gone()
            }

            // The listener is set again on every bind, so it captures the current item rather than
            // one this holder showed earlier.
            root.setOnClickListener { onClick(item) }
        }
    }
}
