/*
 * Holds the event's days, the selected index and today's date-time. DaySelector feeds it through
 * setDays and select, and updateToday sets the date to compare against. Cells are built in code as
 * a 56dp-wide column with the weekday over the day number. Every day is shown in
 * config.defaultTimeZone(). A tap selects the cell and then reports a PositionViewModel.Day with
 * its index and day.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.indexFromDay
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale

/**
 * The days of the [DaySelector]: each shows its weekday and day of the month; the selected day is
 * filled, today is underlined in the theme's colour, and days without sessions are greyed.
 */
class DaySelectorAdapter(
    private val theme: ScheduleTheme,
    private val config: ScheduleConfig
) : RecyclerView.Adapter<DaySelectorAdapter.DayViewHolder>() {

    /**
     * Replaced by DaySelector.initView; until then the default lambda ignores taps.
     */
    var onDaySelected: (PositionViewModel) -> Unit = {}

    private var days: List<EventDayViewModel> = emptyList()

    /**
     * Position in days of the selected cell, or null when nothing is selected.
     */
    private var selectedIndex: Int? = null

    /**
     * Stays null until updateToday runs, and while null no cell is coloured as today.
     */
    private var today: ZonedDateTime? = null

    /** The day now selected, if any. */
    val currentItem: EventDayViewModel?
        get() = selectedIndex?.let { days.getOrNull(it) }

    fun setDays(newDays: List<EventDayViewModel>) {
        // Read before days is replaced, because currentItem looks the index up in the list it
        // points into.
        val selectedDay = currentItem?.day
        days = newDays
        // The same day keeps its selection even if its index moves. For example, a day at index 2
        // that sits at index 4 in the new list sets selectedIndex to 4. If the day is gone, the
        // old index survives only while it is below the new size: index 5 with a new list of 3
        // days gives null.
        selectedIndex = newDays.indexFromDay(selectedDay) ?: selectedIndex?.takeIf { it < newDays.size }
        // Every cell is rebound, since indices, selection and count can all change at once.
        notifyDataSetChanged()
    }

    /** Selects the day of [day]; its index, or null when the event has no such day. */
    fun select(day: ZonedDateTime?): Int? {
        val index = days.indexFromDay(day) ?: return null
        val old = selectedIndex
        selectedIndex = index
        // Only the previous and new cells are rebound, to redraw their fill and text colour.
        old?.let { notifyItemChanged(it) }
        notifyItemChanged(index)
        return index
    }

    fun updateToday(current: ZonedDateTime) {
        // ZonedDateTime equality compares the full date-time and zone. Passing a new "now" on each
        // call therefore rebinds every cell, even when the date is unchanged.
        if (today != current) {
            today = current
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val context = parent.context
        // Converts dp to pixels. At density 2.0 a cell is 112px wide with 16px side padding and
        // 8px top and bottom.
        val density = context.resources.displayMetrics.density
        val weekday = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        val number = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTypeface(typeface, Typeface.BOLD)
        }
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val padding = (8 * density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            layoutParams = RecyclerView.LayoutParams((56 * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(weekday)
            addView(number)
        }
        return DayViewHolder(cell, weekday, number)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val eventDay = days[position]
        // The day is moved to the event's zone so the weekday and number match the event's
        // calendar. ZoneId.of throws when the config string is not a valid zone id.
        val day = eventDay.day.withZoneSameInstant(java.time.ZoneId.of(config.defaultTimeZone()))
        val selected = position == selectedIndex
        // The two dates are each taken in their own zone: today in whatever zone updateToday was
        // given, the cell's day in the event zone.
        val isToday = today?.toLocalDate() == day.toLocalDate()
        holder.weekday.text = day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        holder.number.text = day.dayOfMonth.toString()
        // The first matching branch wins. A selected day with no sessions still gets the selected
        // text colour, and a sessionless today gets the no-sessions colour.
        val textColor = when {
            selected -> theme.daySelectorSelectedTextColor
            !eventDay.hasSessions -> theme.daySelectorNoSessionsTextColor
            isToday -> theme.daySelectorTodayColor
            else -> theme.daySelectorTextColor
        }
        holder.weekday.setTextColor(textColor)
        holder.number.setTextColor(textColor)
        // Unselected cells get a null background, which clears any fill a recycled holder kept
        // from a selected day.
        holder.itemView.background = if (selected) {
            GradientDrawable().apply {
                cornerRadius = 8 * holder.itemView.resources.displayMetrics.density
                setColor(theme.daySelectorSelectedColor)
            }
        } else null
        holder.itemView.isSelected = selected
        holder.itemView.contentDescription = day.toLocalDate().toString()
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, because the cell may
            // have moved. It is NO_POSITION while an adapter change is still pending, and then the
            // tap is dropped.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                // Selecting first redraws the cells before the callback moves the schedule to that
                // day.
                select(days[index].day)
                onDaySelected(PositionViewModel.Day(index, days[index].day))
            }
        }
    }

    class DayViewHolder(view: LinearLayout, val weekday: TextView, val number: TextView) : RecyclerView.ViewHolder(view)
}
