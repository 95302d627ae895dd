/*
 * Binds each row of an event cursor to a schedule session cell (title, subtitle, thumbnail and
 * time range) and optionally draws a day or TBA section header above it. bindView is the entry
 * point for every row: it builds an Event from the row's _id, fills the cell through the private
 * setters, and then calls setHeader when useHeader is on. Times come in as UTC values, pass
 * through dateTimeTransformer, and are shifted into scheduleSessionTransformer.zoneId before
 * ScheduleDateFormatter turns them into visible text and a separate spoken description. setHeader
 * compares the current row with the previous one by moving the shared cursor back one row and then
 * returning it to its position.
 */
package com.pritelor.library.feature.schedule.view

import android.content.Context
import android.database.Cursor
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.config.SEMANTICS
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.angle
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.selbero.azimov.adapter.EventAdapter
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.SqliteDB
import com.selbero.azimov.view.ViewHolder
import java.util.Calendar
import java.util.Date

/**
 * Extends EventAdapter with the activity, cursor and click listener; the remaining dependencies
 * are kept as fields, and the protected ones are also available to subclasses that override
 * setTitle.
 */
@Deprecated("To be removed in an upcoming major")
open class ScheduleSessionView(
    activity: FragmentActivity?,
    cursor: Cursor?,
    itemClickListener: View.OnClickListener?,
    protected val actionComponent: ActionComponent,
    protected val scheduleAppComponent: ScheduleAppComponent,
    protected val config: ScheduleConfig,
    protected val dateFormatter: ScheduleDateFormatter,
    protected val actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
    private val scheduleSessionTransformer: ScheduleSessionTransformer,
    private val theme: ScheduleTheme,
) : EventAdapter(activity, cursor, itemClickListener) {

    /**
     * Every row inflates the same session layout, whatever the cursor holds.
     */
    override fun getLayoutResId(cursor: Cursor?): Int {
        return R.layout.schedule_v2_session_row
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Relies on the superclass having stored a ViewHolder under tag_view_holder_id when the
        // row view was created; the cast throws if that tag is absent.
        val holder = view.getTag(com.selbero.azimov.R.id.tag_view_holder_id) as ViewHolder
        // Only the _id column is read here; title, subtitle, picture and times are then taken from
        // the Event built from that id.
        val eventId = cursor.getLong(Event.getProjectionEvents().index("_id"))
        val event = Event(eventId)
        setViewTag(view, eventId)
        actuallyBindSession(holder, event, view)
        // Runs after the cell is bound, so the header logic sees the cursor still on this row.
        if (useHeader) {
            setHeader(holder, cursor)
        }
    }

    private fun actuallyBindSession(holder: ViewHolder, event: Event, view: View) {
        setTitle(holder, event.name())
        setSubtitle(holder, event.subtitle())
        setThumbnail(holder, event.picture_url(), view)
        setTime(holder, event)
    }

    protected open fun setTitle(holder: ViewHolder, eventTitle: String?) {
        val tvTitle = holder.getView(R.id.tv_session_title) as TextView
        val llContainer = holder.getView(R.id.ll_schedule_section_row_container)
        if (eventTitle != null) {
            // Only apply valid Typeface style constants (0..3)
            if (theme.sessionTitleTextStyle in 0..3) {
                tvTitle.setTypeface(null, theme.sessionTitleTextStyle)
            }
            tvTitle.text = eventTitle
            tvTitle.contentDescription = eventTitle
            if (llContainer != null)
                // The container gets its own accessibility label, for example "Keynote - Cell" for
                // a title of "Keynote".
                llContainer.contentDescription = "$eventTitle - Cell"
            // Visibility is set explicitly in both branches because recycled rows may arrive with
            // the view hidden from an earlier null title.
            tvTitle.visible()
        } else tvTitle.gone()
    }

    private fun setSubtitle(holder: ViewHolder, eventSubtitle: String?) {
        val tvSubtitle = holder.getView(R.id.tv_session_subtitle) as TextView
        if (eventSubtitle != null) {
            if (theme.sessionSubtitleTextStyle in 0..3) {
                tvSubtitle.setTypeface(null, theme.sessionSubtitleTextStyle)
            }
            tvSubtitle.text = eventSubtitle
            tvSubtitle.contentDescription = eventSubtitle
            tvSubtitle.visible()
        } else tvSubtitle.gone()
    }

    private fun setTime(holder: ViewHolder, event: Event) {
        val tvTime = holder.getView(R.id.tv_session_time) as TextView
        // The time line deliberately reuses the subtitle text style, not a style of its own.
        if (theme.sessionSubtitleTextStyle in 0..3) {
            tvTime.setTypeface(null, theme.sessionSubtitleTextStyle)
        }

        // transform returns a start/end pair, and either part may be null; the null check below
        // depends on this.
        val (sessionStart, sessionEnd) = dateTimeTransformer.transform(event.timeStart(), event.timeStop())

        val zoneId = scheduleSessionTransformer.zoneId

        // Cannot show start/end time when we have no start or end time
        if (sessionStart != null && sessionEnd != null) {
            // The instant is kept and only the zone changes, so 18:00Z is shown as 20:00 when
            // zoneId is UTC+2.
            val sessionStartZoned = sessionStart.toOffsetDateTime().atZoneSameInstant(zoneId)
            val sessionEndZoned = sessionEnd.toOffsetDateTime().atZoneSameInstant(zoneId)

            // With headers on, the row uses formatSessionTime; without them it uses
            // formatSessionTimeAndDay. In both cases first is the visible text and second is the
            // content description.
            if (useHeader) {
                val formattedText = dateFormatter.formatSessionTime(
                    sessionStartZoned, sessionEndZoned
                )
                tvTime.text = formattedText.first
                tvTime.contentDescription = formattedText.second
            } else {
                val formattedText = dateFormatter.formatSessionTimeAndDay(
                    sessionStartZoned, sessionStartZoned, sessionEndZoned
                )
                tvTime.text = formattedText.first
                tvTime.contentDescription = formattedText.second
            }
        } else {
            // Clearing is needed because a recycled view would otherwise keep the previous
            // session's time.
            tvTime.text = null
            tvTime.contentDescription = null
        }
    }

    private fun setThumbnail(holder: ViewHolder, eventPictureUrl: String?, view: View) {
        // The thumbnail is optional in the layout, so a missing view is treated as nothing to show
        // rather than as an error.
        val ivPic = holder.getView(R.id.iv_session_thumbnail) as ImageView?

        if (ivPic != null) {
            if (eventPictureUrl != null) {
                // Clips the loaded image to the view's outline, so the picture follows the shape
                // of its background.
                ivPic.clipToOutline = true
                // Glide ties the request to the view's lifecycle and shows the placeholder
                // drawable until the image arrives; loading into a reused ImageView replaces that
                // view's earlier request.
                Glide.with(view).load(eventPictureUrl)
                    .placeholder(Theme.getDrawable("ic_session_thumbnail_placeholder", true))
                    .into(ivPic)
                ivPic.visibility = View.VISIBLE
            } else {
                populateVisibleView(ivPic, false)
            }
        }
    }

    /**
     * Uses the cursor's current row and temporarily moves it to the previous row for comparisons.
     * The header is made visible first and is then hidden or labelled by the branches below.
     */
    override fun setHeader(holder: ViewHolder, cursor: Cursor) {
        val holders = holder.getView(R.id.fl_section) as FrameLayout?

        if (holders != null) {
            val tvSectionHeader = holder.getView(R.id.tv_section_header) as TextView
            holders.visibility = View.VISIBLE
            tvSectionHeader.visibility = View.VISIBLE

            if (mShowDaySectionHeader) {
                val position = cursor.position
                // Raw UTC strings are read straight from the cursor columns, not through an Event.
                val sessionStart = cursor.getString( Event.getProjectionEvents().index("event.time_start"))
                val sessionEnd = cursor.getString( Event.getProjectionEvents().index("event.time_stop"))
                val startEnd = dateTimeTransformer.transform(
                    DateUtil.datetime_from_utc(sessionStart), DateUtil.datetime_from_utc(sessionEnd)
                )
                val zoneId = scheduleSessionTransformer.zoneId
                // If the start time cannot be resolved, the method returns here, before any header
                // text or gradient is applied.
                val sessionStartZoned = startEnd.first?.toOffsetDateTime()?.atZoneSameInstant(zoneId) ?: return

                // The TBA branch is used only when the schema has the is_tba column and this row
                // is flagged.
                if (SqliteDB.fieldExists("event", "event.is_tba") &&
                    (cursor.getInt( Event.getProjectionEvents().index("event.is_tba")) != 0)
                ) {
                    // At position 0 this moves the cursor before the first row, but the position
                    // <= 0 test below short-circuits, so that row is never read.
                    cursor.moveToPosition(position - 1)

                    // Only the first row of a TBA run (the first row, or one after a non-TBA row)
                    // shows the non-clickable TBA header; later TBA rows hide it.
                    if (position <= 0 || cursor.getInt( Event.getProjectionEvents().index("event.is_tba")) == 0) {
                        holders.setOnClickListener(null)
                        holders.isClickable = false
                        holders.visibility = View.VISIBLE
                        tvSectionHeader.text = SEMANTICS.favoritesTbaSection()
                        holders.contentDescription = tvSectionHeader.text
                    } else {
                        holders.visibility = View.GONE
                        tvSectionHeader.visibility = View.GONE
                    }

                    // move the cursor back to its original position
                    cursor.moveToPosition(position)
                } else if (sessionStartZoned != null){
                    //set up day Calendar
                    val startDate = sessionStartZoned.toLocalDate()
                    // The calendar uses the festival time zone, so hour and day fields are read in
                    // that zone.
                    val sessionStartCal = Calendar.getInstance(DateUtil.getFestivalTimeZone())
                    startDate?.let {
                        sessionStartCal.time = Date.from(sessionStartZoned.toInstant())
                    }
                    // Starts before the midnight hour count toward the previous day; if
                    // getMidnight_hour returned 4, a 02:30 start on day 2 is grouped under day 1.
                    if (sessionStartCal[Calendar.HOUR_OF_DAY] < DateUtil.getMidnight_hour()) {
                        //roll one date back
                        sessionStartCal.add(Calendar.DAY_OF_YEAR, -1)
                    }

                    // check if this day is the same as the day of the previous event
                    val showSectionHeader = if (position <= 0) {
                        true
                    } else {
                        // Steps back one row to read the previous session; the same cursor must be
                        // moved back before this row's columns are read again below.
                        cursor.moveToPosition(position - 1)
                        val prevSessionStart = cursor.getString( Event.getProjectionEvents().index("event.time_start"))
                        val prevSessionEnd = cursor.getString( Event.getProjectionEvents().index("event.time_stop"))
                        val prevStartEnd = dateTimeTransformer.transform(
                            DateUtil.datetime_from_utc(prevSessionStart), DateUtil.datetime_from_utc(prevSessionEnd)
                        )
                        val prevSessionStartZoned = prevStartEnd.first?.toOffsetDateTime()?.atZoneSameInstant(zoneId)

                        if (prevSessionStartZoned != null) {
                            val prevStartDate = prevSessionStartZoned.toLocalDate()
                            val prevStartCal = Calendar.getInstance(DateUtil.getFestivalTimeZone())

                            prevStartDate?.let {
                                prevStartCal.time = Date.from(prevSessionStartZoned.toInstant())
                            }

                            // The previous row gets the same midnight rollback, so both days are
                            // compared on the same basis.
                            if (prevStartCal[Calendar.HOUR_OF_DAY] < DateUtil.getMidnight_hour()) {
                                //roll one date back
                                prevStartCal.add(Calendar.DAY_OF_YEAR, -1)
                            }

                            val curDate = getEventDay(sessionStartCal.time)
                            val prevDate = getEventDay(prevStartCal.time)
                            // The labels from getEventDay are compared case-insensitively; only a
                            // change of day starts a new section.
                            val newSectionHeader = !prevDate.equals(curDate, ignoreCase = true)

                            // now we must fix the cursor to its original position
                            cursor.moveToPosition(position)

                            newSectionHeader
                        } else {
                            // When the previous start cannot be resolved, no header is shown for
                            // this row.
                            false
                        }
                    }

                    if (showSectionHeader) {
                        if (!TextUtils.isEmpty(sessionStartZoned.toString())) {
                            //set the day string
                            val sessionStartStr = cursor.getString( Event.getProjectionEvents().index("event.time_start"))
                            val eventEndStr = cursor.getString( Event.getProjectionEvents().index("event.time_stop"))
                            // The header label is formatted from this row's zoned start time, so
                            // the midnight-adjusted calendar only decides whether a header
                            // appears, not what it says.
                            val eventMinMaxTimes = dateTimeTransformer.transform(
                                DateUtil.datetime_from_utc(sessionStartStr), DateUtil.datetime_from_utc(eventEndStr)
                            )
                            val startTimeZoned = eventMinMaxTimes.first?.toOffsetDateTime()?.atZoneSameInstant(zoneId)

                            if (startTimeZoned != null) {
                                val formattedDate = dateFormatter.formatSectionDay(startTimeZoned)
                                // Listeners are removed so that the section header is not
                                // clickable.
                                holders.setOnClickListener(null)
                                holders.isClickable = false
                                holders.visibility = View.VISIBLE
                                tvSectionHeader.text = formattedDate.first
                                holders.contentDescription = formattedDate.second
                            }
                        }
                    } else {
                        // Hiding both the frame and the text collapses the header for rows in the
                        // same day as the row above.
                        holders.visibility = View.GONE
                        tvSectionHeader.visibility = View.GONE
                    }
                }

                // Apply the theme's section header gradient
                (holders.background as? GradientDrawable)?.run {
                    colors = intArrayOf(
                        theme.sectionHeaderBackgroundColor,
                        theme.sectionHeaderBackgroundColorGradient
                    )
                    // The gradient colours and angle come from the theme. This runs only when day
                    // section headers are enabled and the background is a GradientDrawable.
                    angle(theme.sectionHeaderBackgroundColorGradientAngle)
                }
            }
        }
    }

    /**
     * Switches between header mode and per-row day display; the flag is read on each bindView and
     * setTime call, so the change applies to rows bound after it.
     */
    override fun setUseHeader(useHeader: Boolean){
        this.useHeader = useHeader
    }

    companion object {
        const val STYLE = "schedule_cell"
    }
}
