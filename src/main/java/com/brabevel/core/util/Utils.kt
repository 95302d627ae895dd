/*
 * Provides shared helpers for opening-hours evaluation, distance and duration text, angle
 * conversion, views, animations and intents. Opening hours flow from checkStatusOfPoi through
 * getTimePairFromTimeSlot, which turns each day's first time slot into a pair of PointrCalendar
 * values corrected to the local time zone. checkPoiState then finds the pair containing the
 * current moment and uses checkClosingTime and isSoonTo to build a PTRPoiOpenInformation. Distance
 * formatting picks metric or imperial units from the configured distanceUnit, or from the system
 * locale when no unit is set. Several conversions call native functions, so the companion loads
 * the native library before any of them can run. NamedTimeUnit splits a number of seconds into
 * calendar-like units and renders them as localized text.
 */
package com.brabevel.core.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.transition.Fade
import android.transition.Slide
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.brabevel.core.R
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRPoiDaySchedule
import com.brabevel.core.map.models.PTRPoiOpenInformation
import com.brabevel.core.map.models.PTRPoiOpenState
import com.brabevel.core.map.models.PTRPoiScheduleTime
import com.brabevel.core.map.models.PTRPoiTimeSlot
import com.brabevel.core.map.viewmodels.search.SearchItemViewModel
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.model.PathDirection
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.internal.DistanceAndBearing
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DateFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.roundToInt

/**
 * This class includes all common-domain logics, mapper functions etc.
 */
class Utils {

    /**
     * Animation listener with empty callbacks, so that only the needed ones are overridden.
     */
    open class AnimListener : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationStart(animation: Animation?) {}
    }

    companion object {
        init {
            // Runs once when the companion is first used, so every external function below has its
            // native implementation bound before it is called; a missing library fails here rather
            // than at the first native call.
            System.loadLibrary("multiplatform")
        }

        /**
         * The native entry points take CppSharedPtr handles from GeoPoint and Path objects or
         * plain doubles, and are wrapped by the public or internal functions further down.
         */
        @JvmStatic
        private external fun computeDistanceAndBearing0(p1GeoPoint: CppSharedPtr, p2GeoPoint: CppSharedPtr): DistanceAndBearing
        @JvmStatic
        private external fun metersToFeet0(meters: Double): Double
        @JvmStatic
        private external fun metersToMiles0(meters: Double): Double
        @JvmStatic
        private external fun getAngleChange0(firstRadian: Double, secondRadian: Double): Double
        @JvmStatic
        private external fun getLookAheadAngle0(ptrPath: CppSharedPtr/*std::shared_ptr<pointr::pathfinding::Path>*/, lookAhead: Double, shouldConsiderSource: Boolean): Double
        @JvmStatic
        private external fun normalizeAngle0(radian: Double): Double

        /**
         * Simplified version of [Calendar] which return only information that required by SDK.
         * It can be Day of Week, hour and minute.
         */
        class PointrCalendar(var dayOfWeek: Int = -1, var hourOfDay: Int = -1, var minute: Int = -1) {

            /**
             * The day keys used throughout run Monday 0 to Sunday 6, unlike Calendar's
             * Sunday-first numbering, so the current weekday is converted before it is stored.
             */
            companion object {
                /**
                 * Returns current date in [PointrCalendar] format.
                 */
                val currentDate: PointrCalendar
                    get(): PointrCalendar {
                        val cal: Calendar = Calendar.getInstance(Locale.getDefault())
                        // For example, Calendar.SUNDAY maps to 6 and Calendar.MONDAY to 0; the
                        // hour is 0 to 23 from HOUR_OF_DAY, so it is independent of the 12 or 24
                        // hour display setting.
                        val dayKey = convertAndroidKeyToPointrKey(cal.get(Calendar.DAY_OF_WEEK))

                        val hour = cal.get(Calendar.HOUR_OF_DAY)
                        val minute = cal.get(Calendar.MINUTE)

                        return PointrCalendar(dayKey, hour, minute)
                    }
            }

            /**
             * Makes increment with 1 and convert the day to the next day.
             */
            fun addDay() {
                // Wraps around the week, so Sunday (6) becomes Monday (0); the object is changed
                // in place and any holder of the same reference sees the new day.
                this.dayOfWeek = (dayOfWeek + 1) % 7
            }

            /**
             * Calculates which day the [PointrCalendar] object is in focus of the [otherCalendar]
             * @return 0, if the day is same for both of them, 1 if the [otherCalendar] is before this object, -1 otherwise.
             */
            fun compareDay(otherCalendar: PointrCalendar): Int {
                // The result is -1 for every case that is not the same day and not after, so a day
                // that is merely different is treated as earlier.
                return when {
                    this.isSameDay(otherCalendar) -> 0
                    this.isAfterDay(otherCalendar) -> 1
                    else -> -1
                }
            }

            fun copy() = PointrCalendar(dayOfWeek, hourOfDay, minute)

            override fun equals(other: Any?): Boolean {
                // Compares day, hour and minute, matching the three fields that hashCode combines,
                // so equal objects hash alike and Pair lookups such as indexOf work.
                if (other !is PointrCalendar) return false
                return this.dayOfWeek == other.dayOfWeek &&
                        this.isSameDay(other) &&
                        this.hourOfDay == other.hourOfDay &&
                        this.minute == other.minute
            }

            override fun hashCode(): Int {
                var hashCode = dayOfWeek
                hashCode = 31 * hashCode + hourOfDay
                hashCode = 31 * hashCode + minute
                return hashCode
            }

            /**
             * Returns true if the current object is after the [otherCalendar] object.
             */
            fun isAfter(otherCalendar: PointrCalendar): Boolean {
                // Orders first by day using the week-wrapping rule of isAfterDay, then by hour,
                // then by minute; equal times give false.
                if (this.isAfterDay(otherCalendar)) {
                    return true
                } else if (this.isSameDay(otherCalendar)) {
                    if (this.hourOfDay > otherCalendar.hourOfDay) {
                        return true
                    } else if (this.hourOfDay == otherCalendar.hourOfDay) {
                        return this.minute > otherCalendar.minute
                    }
                }
                return false
            }

            /**
             * Checks if the current day is after the [otherCalendar]
             */
            fun isAfterDay(otherCalendar: PointrCalendar): Boolean {
                // Treats the week as a cycle around the Monday/Sunday boundary: Monday (0) is
                // after Sunday (6) only, Sunday is after every day except Monday, and other days
                // compare by number. For example, Tuesday (1) is after Monday (0), while Monday is
                // not after Tuesday.
                if (this.isSameDay(otherCalendar)) return false
                return when (this.dayOfWeek) {
                    0 -> {
                        otherCalendar.dayOfWeek == 6
                    }
                    6 -> {
                        otherCalendar.dayOfWeek != 0
                    }
                    else -> {
                        this.dayOfWeek > otherCalendar.dayOfWeek
                    }
                }
            }

            /**
             * Returns true if the current object is before the [otherCalendar] object.
             */
            fun isBefore(otherCalendar: PointrCalendar): Boolean {
                if (this.isBeforeDay(otherCalendar)) {
                    return true
                } else if (this.isSameDay(otherCalendar)) {
                    if (this.hourOfDay < otherCalendar.hourOfDay) {
                        return true
                    } else if (this.hourOfDay == otherCalendar.hourOfDay) {
                        return this.minute < otherCalendar.minute
                    }
                }
                return false
            }

            /**
             * Checks if the current day is before the [otherCalendar]
             */
            fun isBeforeDay(otherCalendar: PointrCalendar): Boolean {
                // Mirror of isAfterDay: Sunday (6) is before Monday (0) only, Monday is before
                // every day except Sunday, and other days compare by number.
                if (this.isSameDay(otherCalendar)) return false
                return when (this.dayOfWeek) {
                    6 -> {
                        otherCalendar.dayOfWeek == 0
                    }
                    0 -> {
                        otherCalendar.dayOfWeek != 6
                    }
                    else -> {
                        this.dayOfWeek < otherCalendar.dayOfWeek
                    }
                }
            }

            /**
             * Checks if the current day and time is between [startDate] and [endDate]
             */
            fun isBetweenDates(startDate: PointrCalendar, endDate: PointrCalendar): Boolean {
                // Each bound is compared by day first and then by time on matching days. For
                // example, now Tuesday 10:00 with start Tuesday 09:00 and end Tuesday 17:00 gives
                // 0 for both days, passes the start and end time checks, and returns true.
                val compareToStart = this.compareDay(startDate)
                val compareToEnd = this.compareDay(endDate)
                return when {
                    // A pair whose start is on today and whose start and end are both 00:00 counts
                    // as covering the whole day, before any other comparison is made.
                    this.isSameDay(startDate)
                            && startDate.hourOfDay == 0
                            && startDate.minute == 0
                            && endDate.hourOfDay == 0
                            && endDate.minute == 0 -> {
                        true
                    }
                    // Rejects a current day that compares as earlier than the start day or later
                    // than the end day.
                    compareToStart == -1 || compareToEnd == 1 -> {
                        false
                    }
                    compareToStart == 0 && (this.hourOfDay < startDate.hourOfDay
                            || (this.hourOfDay == startDate.hourOfDay && this.minute < startDate.minute)) -> {
                        false
                    }
                    compareToEnd == 0 && (this.hourOfDay > endDate.hourOfDay
                            || (this.hourOfDay == endDate.hourOfDay && this.minute > endDate.minute)) -> {
                        false
                    }
                    else -> {
                        true
                    }
                }
            }

            /**
             * Checks if the poi is closed for the current day. Then if
             * hourOfDay & minute equal to -1 it means there is no operation schedule for this day.
             *  (PTRPoi closed for the today.)
             */
            fun isClosed(): Boolean {
                // checkStatusOfPoi builds such objects for days without a time slot, since the
                // default hour and minute are both -1.
                return hourOfDay == -1 && minute == -1
            }

            /**
             * Checks if the opening time and closing time is both equals to midnight and opening time
             * is previous day of closing time.
             */
            fun isOpen24Hour(endTime: PointrCalendar): Boolean {
                // True only when the start is 00:00 on one day and the end is 00:00 on the
                // following day, with Sunday (6) followed by Monday (0), which is how
                // getTimePairFromTimeSlot stores a midnight-to-midnight slot.
                if ((this.dayOfWeek + 1) % 7 == endTime.dayOfWeek) {
                    return this.hourOfDay == 0
                            && this.minute == 0
                            && endTime.hourOfDay == 0
                            && endTime.minute == 0
                }
                return false
            }

            /**
             * Checks if the object's [PointrCalendar.dayOfWeek] is same as with the [otherCalendar]'s same field.
             * @return true, if the [PointrCalendar.dayOfWeek] are same, other wise false
             */
            fun isSameDay(otherCalendar: PointrCalendar): Boolean {
                return this.dayOfWeek == otherCalendar.dayOfWeek
            }

            /**
             * Determines if the poi is closing or opening soon.
             * Soon function is handled interchangeably because the soonness actors
             * are the same for both of these settings.
             */
            fun isSoonTo(otherTime: PointrCalendar): Boolean {
                // The window is 30 minutes after this time. For example, this 14:40 and other
                // 15:05 on the same day hit the next-hour branch: 5 + 60 - 40 = 25, which is
                // within 30, so the result is true.
                return when (this.compareDay(otherTime)) {
                    0 -> {
                        // Checking the poi times for same days
                        var timeMinutes = this.minute
                        var otherTimeMinutes = otherTime.minute

                        if (this.hourOfDay == otherTime.hourOfDay) {
                            // On the same hour, only a later or equal minute counts, so 10:20
                            // against 10:45 gives 25 minutes and true, while 10:45 against 10:20
                            // gives false.
                            if (otherTimeMinutes >= timeMinutes) {
                                otherTimeMinutes - timeMinutes <= 30
                            } else {
                                false
                            }
                        } else {
                            if (this.hourOfDay == 23 && otherTime.hourOfDay == 0) {
                                ((60 - timeMinutes) + otherTimeMinutes) <= 30
                            } else if ((this.hourOfDay + 1) == otherTime.hourOfDay) {
                                (otherTimeMinutes + 60 - timeMinutes) <= 30
                            } else {
                                false
                            }
                        }
                    }
                    -1 -> {
                        // Checking the poi times for next days
                        if (this.hourOfDay == 23 && otherTime.hourOfDay == 0) {
                            // Only a step from 23:xx to 00:xx on the next day key counts. Sunday
                            // (6) wraps to Monday (0).
                            if ((this.dayOfWeek + 1) % 7 == otherTime.dayOfWeek) {
                                ((60 - this.minute) + otherTime.minute) <= 30
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }
                    else -> {
                        // Checking the poi times for passed days
                        false
                    }
                }
            }

            /**
             * Formats hourOfDay and minute values into "hours: minutes" string text.
             * @param context Context.
             * @return Clean formatted hour & minute string calue according to system's hour format settings.
             * If it is closed for the today, then returns 00:00.
             */
            fun printTime(context: Context): String {
                // Closed days carry -1 in both fields and would format badly, so a fixed text is
                // returned instead.
                if (this.isClosed()) return "00:00"

                // Reads the device's 12 or 24 hour setting. In 24 hour mode, for example, 9 and 5
                // become 09:05 without using the locale's time format.
                val is24HourFormat = android.text.format.DateFormat.is24HourFormat(context)

                return if (is24HourFormat) {
                    String.format("%02d:%02d", this.hourOfDay, this.minute)
                } else {
                    // In 12 hour mode, a Calendar for today is set to the stored hour and minute
                    // and formatted with the system time format; the result is upper-cased with
                    // the root locale so the AM or PM marker appears in capitals.
                    val cal = Calendar.getInstance(Locale.getDefault())
                    cal.setSameHourAndMins(this.hourOfDay, this.minute)
                    cal.getTimeStringAccordingToLocale(context).uppercase(Locale.ROOT)
                }
            }

            /**
             * Decrement the current PointrCalendar with 1 day and convert to the previous day.
             */
            fun subtractDay() {
                // Adding 6 instead of subtracting 1 keeps the remainder non-negative, so Monday
                // (0) becomes Sunday (6).
                dayOfWeek = (dayOfWeek + 6) % 7
            }

            override fun toString(): String {
                return "Day of week: $dayOfWeek - hourOfDay: $hourOfDay - minute: $minute"
            }

        }

        /**
         * This function is checking recursively for poi closing time.
         * [currentTimePair] is holding the pair of a time interval for a day.
         * [index] is used for getting the next day time interval from [listOfTimePairs].
         * This function is calling itself if there is 24 hour open schedule or next day also following the same schedule.
         * [count] limits the recursion to the size of [listOfTimePairs] plus one.
         * [listOfTimePairs] hold the time intervals for multiple days.
         */
        private fun checkClosingTime(count: Int = 0, index: Int, currentTimePair: Pair<PointrCalendar, PointrCalendar>, listOfTimePairs: List<Pair<PointrCalendar, PointrCalendar>>): PointrCalendar? {
            // Recursion stops after size + 1 levels and returns null, which checkPoiState reads as
            // open around the clock. With seven 00:00 to next-day 00:00 pairs, each step recurses
            // until count reaches 8.
            if (count >= listOfTimePairs.size + 1) return null
            // Moves to the following day's key with a wrap, so Sunday at index 6 is followed by
            // Monday at index 0; the key is also used as a list index, which assumes the list is
            // ordered by day.
            val next = (index + 1) % 7
            if (next < listOfTimePairs.size) {
                val nextVar: Pair<PointrCalendar, PointrCalendar> = listOfTimePairs[next]
                val nextDate: PointrCalendar = nextVar.first
                return when {
                    // If the start and end are on the same day and it is a 24h schedule,
                    // the next day schedule is checked recursively.
                    currentTimePair.first.isSameDay(currentTimePair.second) -> {
                        when {
                            // A same-day start and end returns the end as the closing time, for
                            // example Monday 09:00 to 17:00 yields Monday 17:00.
                            currentTimePair.first.isOpen24Hour(currentTimePair.second) -> checkClosingTime(count + 1, next, nextVar, listOfTimePairs)
                            else -> currentTimePair.second
                        }
                    }
                    // If the end time and next day is same, we are checking whether the next day
                    // is open for 24 hours; if so, the next day is checked as well.
                    currentTimePair.second.isSameDay(nextDate) -> {
                        Plog.v("--> is not afterday")
                        // For example, Monday 22:00 to Tuesday 02:00 returns Tuesday 02:00 unless
                        // Tuesday's own pair runs 00:00 to Wednesday 00:00, in which case the
                        // search continues from Tuesday.
                        if (nextDate.isOpen24Hour(nextVar.second)) checkClosingTime(count + 1, next, nextVar, listOfTimePairs) else currentTimePair.second
                    }
                    // Otherwise, if the next day is closed its start is returned,
                    // else the next day is checked.
                    else -> {
                        when {
                            // A closed following day has -1 for hour and minute, and its start
                            // object is returned as the closing moment.
                            nextVar.first.isClosed() -> {
                                Plog.v("--> next is closed")
                                nextVar.first
                            }
                            else -> checkClosingTime(count + 1, next, nextVar, listOfTimePairs)
                        }
                    }
                }
            }
            // If the index is over the provided listOfTimePairs and there is only one time pair,
            // the current end is returned while it is still ahead of the current date.
            else {
                // This branch is reached when the list is shorter than the following day's key;
                // with exactly one pair, its end is used only while it lies later than the present
                // time.
                return if (listOfTimePairs.size == 1 && PointrCalendar.currentDate.isBefore(currentTimePair.second)) {
                    currentTimePair.second
                } else {
                    null
                }
            }
        }

        /**
         * Works in two phases. If a pair around today contains the current moment, it computes the
         * closing time and an open state; otherwise it looks for the next opening, first later
         * today and then on up to eight following days. The returned text stays empty and the
         * state stays unknown when no opening is found.
         */
        private fun checkPoiState(listOfTimePairs: List<Pair<PointrCalendar, PointrCalendar>>, context: Context): PTRPoiOpenInformation {
            val currentDate: PointrCalendar = PointrCalendar.currentDate
            var closingTimeObj: PointrCalendar? = null

            /* The data is including information for every day of the week.
               Mainly, first we are checking the opening time is in range of current time,
               if it is not in range we should make another check to filter the possible
               closing moments, for reaching this goal we are filtering the list to 1 or 2 day data
               And then filtered list is sent for closing time checking. If there is actually a closing time
               it will return! (24 open schedule also has a same. If it is returns then the related function will decide
               is this an open or closed state.)
            */
            val filteredList: MutableList<Pair<PointrCalendar, PointrCalendar>> = ArrayList()
            // Keeps pairs that start today and overnight pairs from the previous day that end
            // today, such as Monday 22:00 to Tuesday 02:00 when today is Tuesday.
            listOfTimePairs.forEach {
                if (it.first.isSameDay(currentDate) || it.second.isSameDay(currentDate)) {
                    filteredList.add(it)
                }
            }

            var isOpen = false
            // Only the first pair that contains the current moment is used; the loop breaks on it.
            for (timePair in filteredList) {
                val startDate = timePair.first
                val endDate = timePair.second
                when {
                    currentDate.isBetweenDates(startDate, endDate) -> {
                        // indexOf relies on PointrCalendar equality to find the pair's position in
                        // the full list, which checkClosingTime needs to step to the next day.
                        closingTimeObj = checkClosingTime(0, listOfTimePairs.indexOf(timePair), timePair, listOfTimePairs)
                        Plog.v("--> Poi is open between $startDate - $endDate - and closes at: $closingTimeObj")
                        isOpen = true
                        break
                    }
                    else -> {
                        Plog.v("--> currentDate: $currentDate Poi is not open between $startDate - $endDate")
                    }
                }
            }

            // poi is open now
            var informationText = ""
            // A null closing time leaves the text empty, and the state below becomes open247.
            if (isOpen) {
                if (closingTimeObj != null) {
                    // Then it will return same day closing information otherwise it's information with careOfDay.
                    informationText = if (closingTimeObj!!.isSameDay(currentDate)) {
                        // It means it's open and closes today.
                        "${ptrString(context, R.string.poi_closes_text)} ${closingTimeObj?.printTime(context)}"
                    } else {
                        // It means it's open and closes in the any of the next days.
                        "${ptrString(context, R.string.poi_closes_text)} ${closingTimeObj?.printTime(context)} (${getDayNameFromKey(closingTimeObj!!.dayOfWeek, context)})"
                    }
                }
                // For example, now 16:45 with closing at 17:00 on the same day gives closesSoon,
                // while now 12:00 gives open.
                val openState = when {
                    closingTimeObj == null -> {
                        // It means it has 24h open.
                        PTRPoiOpenState.open247
                    }
                    currentDate.isSoonTo(closingTimeObj!!) -> {
                        PTRPoiOpenState.closesSoon
                    }
                    else -> {
                        PTRPoiOpenState.open
                    }
                }
                return PTRPoiOpenInformation(informationText, openState)
            }
            // poi is closed now
            else {
                var openState = PTRPoiOpenState.unknown
                // check if open later today
                var openingTimeForToday: PointrCalendar? = null

                Plog.v("--> checking current date: $currentDate")
                listOfTimePairs.forEach {
                    // Picks the first pair that starts later today; pairs from other days and
                    // pairs that already started are skipped.
                    val today = it.first.isSameDay(currentDate) && it.first.isAfter(currentDate)
                    if (today && openingTimeForToday == null)
                        openingTimeForToday = it.first
                }

                if (openingTimeForToday != null) {
                    Plog.v("--> Poi opens in this current day.")
                    informationText = "${ptrString(context, R.string.poi_opens_text)} ${openingTimeForToday!!.printTime(context)}"
                    openState = when {
                        currentDate.isSoonTo(openingTimeForToday!!) -> {
                            PTRPoiOpenState.opensSoon
                        }
                        else -> {
                            PTRPoiOpenState.closed
                        }
                    }
                } else {
                    // calculate opening time and find what is the held information
                    val startDate = currentDate.copy()
                    val plusDay: PointrCalendar = currentDate
                    plusDay.addDay()
                    var openingTimeAgainstDay: PointrCalendar? = null
                    // Checking 1 week for 24hour open case. The result is expected under 7 check.
                    for (index in 0..7) {
                        Plog.v("--> Checking for day: $plusDay")
                        var daySlot: Pair<PointrCalendar, PointrCalendar>? = null
                        listOfTimePairs.forEach {
                            if (plusDay.isSameDay(it.first) && daySlot == null) {
                                daySlot = it
                            }
                        }
                        // Days without a pair or with the -1 closed marker are skipped by moving
                        // one more day ahead.
                        if (daySlot == null || daySlot!!.first.isClosed()) {
                            Plog.v("--> Time pair is null for opening time. Will check another day")
                            plusDay.addDay()
                            continue
                        } else {
                            Plog.v("--> Time pair found for opening time.")
                            openingTimeAgainstDay = daySlot!!.first
                            // It means it's open and closes in the any of the next days.
                            informationText = "${ptrString(context, R.string.poi_opens_text)} ${openingTimeAgainstDay!!.printTime(context)} (${getDayNameFromKey(openingTimeAgainstDay!!.dayOfWeek, context)})"
                            Plog.v("--> actual: $startDate -> ${daySlot!!.first}")
                            // This still allows opensSoon across midnight, for example now Monday
                            // 23:50 and the next opening Tuesday 00:10 gives 20 minutes.
                            openState = if (startDate.isSoonTo(daySlot!!.first)) {
                                PTRPoiOpenState.opensSoon
                            } else {
                                PTRPoiOpenState.closed
                            }
                            break
                        }
                    }
                }
                Plog.v("--> Returning opening time information with: $informationText - $openState")
                return PTRPoiOpenInformation(informationText, openState)
            }
        }

        /**
         * Maps the day key as integer to its string represantation
         * according to [key] and [context] resources.
         */
        fun getDayNameFromKey(key: Int, context: Context): String {
            // Uses the Monday 0 to Sunday 6 keys; any other value, including the -1 default, gives
            // the unknown string.
            return when (key) {
                0 -> ptrString(context, R.string.monday)
                1 -> ptrString(context, R.string.tuesday)
                2 -> ptrString(context, R.string.wednesday)
                3 -> ptrString(context, R.string.thursday)
                4 -> ptrString(context, R.string.friday)
                5 -> ptrString(context, R.string.saturday)
                6 -> ptrString(context, R.string.sunday)
                else -> ptrString(context, R.string.unknown)
            }
        }

        /**
         * Switches to miles once the distance exceeds 1000 feet; miles keep one decimal beyond the
         * integer part, rounded up, and feet are rounded to a whole number. For example, 0.2485
         * miles is shown as 0.3.
         */
        private fun getImperialDistanceFromMeters(distanceInMeters: Double, context: Context): String {
            val locale = Pointr.getSystemLocale(context)
            val numberFormat = NumberFormat.getInstance(locale)
            val distanceInFeet = convertMetersToFeet(distanceInMeters)
            return if (distanceInFeet > 1000) {
                val distanceInMiles = convertMetersToMiles(distanceInMeters)
                val significantDigitMiles = distanceInMiles.toSingleSignificantDigit()
                ptrString(context = context, id = R.string.miles_str, args = numberFormat.format(significantDigitMiles))
            } else {
                ptrString(context = context, id = R.string.feet_str, args = numberFormat.format(distanceInFeet.roundToInt()))
            }
        }

        private fun getImperialDistanceFromPathDirection(pathDirection: PathDirection, context: Context): Pair<String, Boolean> {
            // The configured threshold is in meters; when no configuration is available it falls
            // back to 0, so no distance is clamped.
            val minDistanceForDirectionThreshold =
                Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.pathDirectionThresholdInMeters
                        ?: 0.0f
            val miles = pathDirection.distanceInMiles
            val locale = Pointr.getSystemLocale(context)
            val numberFormat = NumberFormat.getInstance(locale)

            // The returned Boolean is true when the distance is at or under the threshold and the
            // threshold value is shown instead of the real distance.
            return if (pathDirection.distanceInFeet < 1000.0f) {
                if (pathDirection.distanceInMeters <= minDistanceForDirectionThreshold) {
                    Pair(ptrString(context, R.string.feet_str, numberFormat.format(pathDirection.convertToFeet(minDistanceForDirectionThreshold.toDouble()).roundToInt())), true)
                } else {
                    Pair(ptrString(context, R.string.feet_str, numberFormat.format(pathDirection.distanceInFeet.roundToInt())), false)
                }
            } else {
                if (pathDirection.distanceInMeters <= minDistanceForDirectionThreshold) {
                    Pair(ptrString(context, R.string.miles_str, numberFormat.format(pathDirection.convertToMiles(minDistanceForDirectionThreshold.toDouble()))), true)
                } else {
                    val significantDigitMiles: Double = miles.toDouble().toSingleSignificantDigit()
                    Pair(ptrString(context, R.string.miles_str, numberFormat.format(significantDigitMiles)), false)
                }
            }
        }

        /**
         * In the feet range, the less-than text appears only when shouldRound is true and the
         * distance is below the threshold; the miles range applies the threshold check regardless
         * of shouldRound.
         */
        private fun getImperialDistanceFromPathObject(path: Path, shouldRound: Boolean = true, context: Context): String {
            val minDistanceForDirectionThreshold =
                Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.pathDirectionThresholdInMeters
                        ?: 0.0f
            val miles = path.walkingDistanceInMiles
            val locale = Pointr.getSystemLocale(context)
            val numberFormat = NumberFormat.getInstance(locale)

            // The unit is chosen from the path's own feet value, so a path of 1000 feet or more is
            // shown in miles.
            return if (path.walkingDistanceInFeet < 1000.0) {
                if (path.walkingDistance.toFloat() < minDistanceForDirectionThreshold && shouldRound)
                    // The threshold is in meters and is converted to feet for the feet string.
                    ptrString(context, R.string.less_than_feet, numberFormat.format(convertMetersToFeet(minDistanceForDirectionThreshold.toDouble()).roundToInt()))
                else
                    ptrString(context, R.string.feet_str, numberFormat.format(path.walkingDistanceInFeet.roundToInt()))
            } else {
                if (path.walkingDistance.toFloat() < minDistanceForDirectionThreshold)
                    ptrString(context, R.string.less_than_miles, numberFormat.format(convertMetersToMiles(minDistanceForDirectionThreshold.toDouble()).toSingleSignificantDigit()))
                else
                    ptrString(context, R.string.miles_str, numberFormat.format(miles.toSingleSignificantDigit()))
            }
        }

        /**
         * Above 1000 meters the value is shown in kilometers with the rounding of
         * toSingleSignificantDigit, so 1234 m becomes 1.3 km; otherwise meters are rounded to a
         * whole number.
         */
        private fun getMetricDistanceFromMeters(distanceInMeters: Double, context: Context): String {
            val locale = Pointr.getSystemLocale(context)
            val numberFormat = NumberFormat.getInstance(locale)
            return if (distanceInMeters > 1000) {
                val distanceInKm = distanceInMeters / 1000
                val significantDigitKm = distanceInKm.toSingleSignificantDigit()
                ptrString(context = context, id = R.string.km_str, args = numberFormat.format(significantDigitKm))
            } else {
                ptrString(context = context, id = R.string.meters_str, args = numberFormat.format(distanceInMeters.roundToInt()))
            }
        }

        private fun getMetricDistanceFromPathDirection(pathDirection: PathDirection, context: Context): Pair<String, Boolean> {
            val minDistanceForDirectionThreshold =
                Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.pathDirectionThresholdInMeters
                        ?: 0.0f
            val locale = Pointr.getSystemLocale(context)
            val numberFormat = NumberFormat.getInstance(locale)
            // Distances at or under the threshold are clamped to the threshold in meters and
            // flagged true. For example, with a threshold of 5 and a 3 m step, the text shows 5
            // meters.
            return if (pathDirection.distanceInMeters <= minDistanceForDirectionThreshold) {
                Pair(ptrString(context, R.string.meters_str, numberFormat.format(minDistanceForDirectionThreshold.roundToInt())), true)
            } else {
                if (pathDirection.distanceInMeters > 1000.0f) {
                    val distanceInKm = pathDirection.distanceInMeters / 1000
                    val significantDigitKm = distanceInKm.toDouble().toSingleSignificantDigit()
                    Pair(ptrString(context, R.string.km_str, numberFormat.format(significantDigitKm)), false)
                } else {
                    Pair(ptrString(context, R.string.meters_str, numberFormat.format(pathDirection.distanceInMeters.roundToInt())), false)
                }
            }
        }

        private fun getMetricDistanceFromPathObject(path: Path, shouldRound: Boolean = true, context: Context): String {
            val minDistanceForDirectionThreshold =
                Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.pathDirectionThresholdInMeters
                        ?: 0.0f
            val locale = Pointr.getSystemLocale(context)
            val numberFormat = NumberFormat.getInstance(locale)
            // Below or equal to the threshold, and only when shouldRound is true, the less-than
            // text with the threshold in meters is returned; otherwise the real distance is
            // formatted.
            return if (path.walkingDistance.toFloat() <= minDistanceForDirectionThreshold && shouldRound) {
                ptrString(context, R.string.less_than_meters, numberFormat.format(minDistanceForDirectionThreshold.roundToInt()))
            } else {
                if (path.walkingDistance > 1000) {
                    ptrString(context, R.string.km_str, numberFormat.format((path.walkingDistance / 1000).toSingleSignificantDigit()))
                } else {
                    ptrString(context, R.string.meters_str, numberFormat.format(path.walkingDistance.roundToInt()))
                }
            }
        }

        /**
         * Converts the [PTRPoiScheduleTime] into minutes of the day in local time.
         * If the offset correction crosses midnight, [startTime] is moved to the previous or next day.
         */
        private fun getTimeInMinutesFromScheduleTime(poiScheduletime: PTRPoiScheduleTime, startTime: PointrCalendar): Int {
            // For example, 02:00 in the slot gives 120 minutes before any offset correction.
            val timeFromPoiElement = (poiScheduletime.hours * 60) + poiScheduletime.minutes

            // Shifts from the slot's own offset to the device offset when an offset is given. For
            // example, a slot offset of 180 with a local offset of 0 gives -180, so 02:00 becomes
            // -60 minutes.
            val offsetCorrection = if (poiScheduletime.offsetMinutes != PositioningTypes.INVALID_INTEGER) {
                -poiScheduletime.offsetMinutes + localOffsetInMinutes
            } else {
                0
            }
            val timeAfterCorrection = timeFromPoiElement + offsetCorrection
            // The day key on startTime is adjusted in place when the corrected minutes leave the
            // day. For example, -60 moves the day back and returns 1380, which is 23:00 on the
            // previous day.
            return when {
                timeAfterCorrection < 0 -> {
                    startTime.subtractDay()
                    timeAfterCorrection + 1440
                }
                timeAfterCorrection > 1440 -> {
                    startTime.addDay()
                    timeAfterCorrection - 1440
                }
                else -> {
                    timeAfterCorrection
                }
            }
        }

        private fun getTimePairFromTimeSlot(timeSlot: PTRPoiTimeSlot, dayOfWeek: Int): Pair<PointrCalendar, PointrCalendar> {
            Plog.v("--> getting time pair. First: ${timeSlot.startTime.hours} - ${timeSlot.startTime.minutes} \nSecond: ${timeSlot.endTime.hours} - ${timeSlot.endTime.minutes}")
            // Each object starts with only the day key set; the hour and minute are filled in
            // after the offset correction, which may also have moved the day.
            val openingObj = PointrCalendar(dayOfWeek)
            val openTimeTotalMinutes = getTimeInMinutesFromScheduleTime(timeSlot.startTime, openingObj)
            val openTimeHour = openTimeTotalMinutes / 60
            val openTimeMinutes = openTimeTotalMinutes % 60

            openingObj.hourOfDay = openTimeHour
            openingObj.minute = openTimeMinutes

            val closingObj = PointrCalendar(dayOfWeek)
            val closeTimeTotalMinutes = getTimeInMinutesFromScheduleTime(timeSlot.endTime, closingObj)
            val closeTimeHour = closeTimeTotalMinutes / 60
            val closeTimeMinutes = closeTimeTotalMinutes % 60

            closingObj.hourOfDay = closeTimeHour
            closingObj.minute = closeTimeMinutes

            // If the poi closing time is smaller than opening time,
            // it may the day is switched with offset correction
            if ((closeTimeHour * 60 + closeTimeMinutes) <= (openTimeHour * 60 + openTimeMinutes)) {
                // An end at or before the start is taken as the next day, so 22:00 to 02:00 ends
                // on the following day and 00:00 to 00:00 becomes a full day that isOpen24Hour
                // recognises.
                closingObj.addDay()
            }

            return Pair(openingObj, closingObj)
        }

        /**
         * The conversion of the integer values are needed that cause of
         * the structure of PointrCalendar class.
         */
        private fun convertAndroidKeyToPointrKey(androidKey: Int): Int {
            // Any value outside the seven Calendar weekday constants maps to
            // PositioningTypes.INVALID_INTEGER.
            return when (androidKey) {
                Calendar.SUNDAY -> 6
                Calendar.MONDAY -> 0
                Calendar.TUESDAY -> 1
                Calendar.WEDNESDAY -> 2
                Calendar.THURSDAY -> 3
                Calendar.FRIDAY -> 4
                Calendar.SATURDAY -> 5
                else -> PositioningTypes.INVALID_INTEGER
            }
        }

        internal fun checkStatusOfPoi(ptrPoiDaySchedule: PTRPoiDaySchedule, context: Context): PTRPoiOpenInformation {
            // Each map entry gives one pair, keyed by its day; only the first time slot of a day
            // is used.
            val openingCloseTimeS = ptrPoiDaySchedule.mapOfTimeSlots.map {
                // A day with no slots becomes a pair of two closed markers, since the hour and
                // minute default to -1.
                if (it.value.isEmpty()) {
                    val cal = PointrCalendar(it.key)
                    Pair(cal, cal.copy())
                } else getTimePairFromTimeSlot(it.value.first(), it.key)
            }
            return checkPoiState(openingCloseTimeS, context)
        }

        internal fun computeDistanceAndBearing(from: GeoPoint, to: GeoPoint): DistanceAndBearing {
            return computeDistanceAndBearing0(from.cppSharedPtr, to.cppSharedPtr)
        }

        /**
         * A distanceUnit of 2 selects imperial and 1 selects metric; any other value, or a missing
         * configuration, falls back to the system locale.
         */
        fun convertDistanceByLocale(path: Path, shouldRound: Boolean = true, context: Context): String {
            val config = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
            return when (config?.distanceUnit) {
                2 -> {
                    getImperialDistanceFromPathObject(path, shouldRound, context)
                }
                1 -> {
                    getMetricDistanceFromPathObject(path, shouldRound, context)
                }
                else -> {
                    if (isCurrentLocaleMetric(context)) {
                        getMetricDistanceFromPathObject(path, shouldRound, context)
                    } else {
                        getImperialDistanceFromPathObject(path, shouldRound, context)
                    }
                }
            }
        }

        /**
         * Applies the same unit choice to a plain meter value, with no threshold clamping.
         */
        fun convertDistanceByLocale(distance: Double, context: Context): String {
            val config = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
            return when (config?.distanceUnit) {
                2 -> {
                    getImperialDistanceFromMeters(distance, context)
                }
                1 -> {
                    getMetricDistanceFromMeters(distance, context)
                }
                else -> {
                    if (isCurrentLocaleMetric(context)) {
                        getMetricDistanceFromMeters(distance, context)
                    } else {
                        getImperialDistanceFromMeters(distance, context)
                    }
                }
            }
        }

        /**
         * Formats the live direction's distance in meters through the same unit choice as the
         * plain meter overload.
         */
        fun convertDistanceByLocale(liveDirection: LiveDirection, context: Context): String {
            val config = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
            val distance = liveDirection.distance
            return when (config?.distanceUnit) {
                2 -> {
                    getImperialDistanceFromMeters(distance, context)
                }
                1 -> {
                    getMetricDistanceFromMeters(distance, context)
                }
                else -> {
                    if (isCurrentLocaleMetric(context)) {
                        getMetricDistanceFromMeters(distance, context)
                    } else {
                        getImperialDistanceFromMeters(distance, context)
                    }
                }
            }
        }

        /**
         * Returns the text together with the flag that marks a distance clamped to the configured
         * threshold.
         */
        fun convertDistanceByLocale(pathDirection: PathDirection, context: Context): Pair<String, Boolean> {
            val config = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
            return when (config?.distanceUnit) {
                2 -> {
                    getImperialDistanceFromPathDirection(pathDirection, context)
                }
                1 -> {
                    getMetricDistanceFromPathDirection(pathDirection, context)
                }
                else -> {
                    if (isCurrentLocaleMetric(context)) {
                        getMetricDistanceFromPathDirection(pathDirection, context)
                    } else {
                        getImperialDistanceFromPathDirection(pathDirection, context)
                    }
                }
            }
        }

        fun convertDurationInSecondsToText(durationInSeconds: Int, context: Context): String {
            // Anything under a minute is shown as 1 minute, and longer values are truncated, so
            // 150 seconds shows as 2.
            val minutes = if (durationInSeconds < 60) 1 else (durationInSeconds / 60)
            val locale = Pointr.getSystemLocale(context)
            val minutesFormatted = NumberFormat.getInstance(locale).format(minutes)
            return ptrString(context = context, id = R.string.n_min_s, args = minutesFormatted)
        }

        /**
         * Both conversions are done in native code.
         */
        fun convertMetersToFeet(meters: Double): Double = metersToFeet0(meters)

        fun convertMetersToMiles(meters: Double): Double = metersToMiles0(meters)

        /**
         * The new instance gets the same instant; it is created in the default time zone and
         * locale, not those of this calendar.
         */
        fun Calendar.copy(): Calendar {
            val newCalendar = Calendar.getInstance(Locale.getDefault())
            newCalendar.timeInMillis = this.timeInMillis
            return newCalendar
        }

        /**
         * Nothing is registered when the view or its tree observer is null.
         */
        fun doOnceOnGlobalLayoutOfView(v: View?, r: Runnable?) {
            v?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself before running the task, so the runnable is
                    // invoked on the first layout pass only, even though layout passes keep
                    // coming.
                    v.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    r?.run()
                }
            })
        }

        /**
         * Uses system display metrics rather than those of any given context. For example, a
         * density of 2.625 turns 10 dp into 26.25, rounded to 26 px.
         */
        fun dpToPx(dp: Int): Int {
            val displayMetrics = Resources.getSystem().displayMetrics
            return (dp * displayMetrics.density).roundToInt()
        }

        /**
         * Same conversion as the Int overload, without rounding.
         */
        fun dpToPx(dp: Double): Double {
            val displayMetrics = Resources.getSystem().displayMetrics
            return (dp * displayMetrics.density)
        }

        /**
         * Both angles are first brought into the range 0 to under 360, so 350 to 10 gives -340
         * rather than 20.
         */
        internal fun getAngleChangeInDegrees(from: Double, to: Double): Double {
            return normalizeAngleInDegrees(to) - normalizeAngleInDegrees(from)
        }

        internal fun getAngleChangeInRadians(from: Double, to: Double): Double {
            return getAngleChange0(from, to)
        }

        /**
         * Combines a fade with a slide in from the right by one parent width, starting after delay
         * milliseconds and lasting 400 ms with a deceleration curve.
         */
        fun getEntryAnimation(delay: Int): AnimationSet {
            val entryAnimation = AnimationSet(true)
            val slideFromRight = getRightToLeftAnimation(Animation.RELATIVE_TO_PARENT)
            val fadeIn = AlphaAnimation(-8f, 1f)
            entryAnimation.addAnimation(fadeIn)
            entryAnimation.addAnimation(slideFromRight)
            entryAnimation.startOffset = delay.toLong()
            entryAnimation.duration = 400
            entryAnimation.interpolator = DecelerateInterpolator(2.5f)

            return entryAnimation
        }

        /**
         * Slides toward the start edge, which follows layout direction, while fading over 250 ms.
         */
        fun getFragmentExitTransition(): TransitionSet {
            val slide = Slide()
            slide.slideEdge = Gravity.START

            return TransitionSet()
                    .addTransition(slide)
                    .addTransition(Fade())
                    .setDuration(250)
                    .setInterpolator(DecelerateInterpolator(2.0f))
        }

        /**
         * TimeZone.rawOffset excludes daylight saving, so a zone three hours ahead of UTC gives
         * 180 in both summer and winter.
         */
        val localOffsetInMinutes: Int
            get() = TimeZone.getDefault().rawOffset / 60_000

        /**
         * Creates and returns the location information text
         * to show it on related UI elements.
         */
        fun getLocationText(poi: Poi): String? {
            // Joins level title, building title and site title with commas; without a level or
            // building the result is null.
            return if (poi.location.level != null && poi.location.level?.building != null) {
                "${poi.location.level?.title}, ${poi.location.level?.building?.displayableTitle}, ${poi.location.level?.building?.site?.title}"
            } else {
                Plog.w("Poi location info is invalid. Can't assign location text")
                null
            }
        }

        /**
         * The angle is computed natively from the path's shared handle.
         */
        internal fun getLookAheadAngle(path: Path, lookAhead: Double, shouldIncludeSource: Boolean): Double {
            return getLookAheadAngle0(path.cppSharedPtr, lookAhead, shouldIncludeSource)
        }

        /**
         * Moves from one width to the right, relative to relativeTo, back to the original
         * position, while the vertical position stays fixed.
         */
        fun getRightToLeftAnimation(relativeTo: Int) =
                TranslateAnimation(
                    relativeTo, +1.0f, relativeTo,
                    0.0f, relativeTo, 0.0f,
                    relativeTo, 0.0f
                )

        /**
         * Ignores the slot's offset, unlike getTimeInMinutesFromScheduleTime, and formats the raw
         * hour and minute with the device time format.
         */
        fun getStringFromTimeSchedule(poiScheduleTime: PTRPoiScheduleTime, context: Context): String {
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.setSameHourAndMins(poiScheduleTime.hours, poiScheduleTime.minutes)
            return calendar.getTimeStringAccordingToLocale(context)
        }

        fun getTimeFormatter(context: Context): DateFormat = android.text.format.DateFormat.getTimeFormat(context)

        /**
         * The device's 12 or 24 hour setting is applied through getTimeFormatter.
         */
        fun Calendar.getTimeStringAccordingToLocale(context: Context): String {
            return getTimeFormatter(context).format(Date(this.timeInMillis))
        }

        /**
         * Function for hiding Android keyboard from the [View].
         */
        fun hideKeyboard(view: View?) {
            // A null view or a view without a context returns without doing anything.
            if (view?.context == null) return
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * The element check is done at runtime through the reified type; an empty list passes and
         * is returned as a List of T.
         */
        inline fun <reified T> Any.checkIsListOf(): List<T>? =
                if (this is List<*> && this.all { it is T }) this as List<T> else null

        /**
         * True when value is a list whose elements are each T or null.
         */
        inline fun <reified T> isNullableListOf(value: Any?): Boolean =
                value is List<*> && value.all { it == null || it is T }

        /**
         * Checks whether the package with the given name is installed.
         */
        fun isAppInstalled(packageName: String, context: Context): Boolean {
            // Any package lookup failure other than NameNotFoundException is not caught here.
            val packageManager = context.packageManager
            return try {
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Checks the raw slot values, before any offset correction.
         */
        internal fun isBothMidnight(ptrPoiTimeSlot: PTRPoiTimeSlot): Boolean {
            return ptrPoiTimeSlot.startTime.hours == 0
                    && ptrPoiTimeSlot.startTime.minutes == 0
                    && ptrPoiTimeSlot.endTime.hours == 0
                    && ptrPoiTimeSlot.endTime.minutes == 0
        }

        /**
         * Checks current locale for deciding the distance units.
         */
        fun isCurrentLocaleMetric(context: Context): Boolean {
            // Only the country codes US, MM and LR count as non-metric; every other code leads to
            // metric units.
            val countryCode = Pointr.getSystemLocale(context).country.uppercase(Locale.ROOT)

            return countryCode != "US" && countryCode != "MM" && countryCode != "LR"
        }

        /**
         * Checks if the view is visible on screen or not.
         */
        fun isViewVisibleOnScreen(view: View): Boolean {
            val rect = Rect()
            val isVisibleGlobal = view.getGlobalVisibleRect(rect)
            // True only when the whole view is on screen; a view that is partly clipped has a
            // smaller visible rect and gives false.
            return isVisibleGlobal && view.height == rect.height() && view.width == rect.width()
        }

        /**
         * Returns a value in radians from -π up to π. For example, 270 degrees becomes 3π/2 and is
         * shifted to -π/2.
         */
        internal fun mapAngleFromMaplibreToSDK(degree: Double): Double {
            val maplibreAngle = degree
            val radian = Math.toRadians(normalizeAngleInDegrees(maplibreAngle))

            return when {
                radian <= PI -> radian
                else -> radian - 2 * PI
            }
        }

        internal fun mapAngleFromSDKToMaplibre(radian: Double): Double {
            val maplibreAngle = Math.toDegrees(normalizeAngleInRadians(radian))

            return when {
                // A negative normalized angle has 360 added, so -π/2 becomes -90 and then 270.
                maplibreAngle < 0.0 -> {
                    360 + maplibreAngle
                }
                else -> maplibreAngle
            }
        }

        fun mapPoiToItem(poi: Poi): SearchItemViewModel.PoiViewModel {
            return SearchItemViewModel.PoiViewModel(poi = poi, locationText = getLocationText(poi))
        }

        internal fun normalizeAngleInRadians(radian: Double): Double {
            return normalizeAngle0(radian)
        }

        /**
         * Brings any value into the range 0 to under 360. For example, -30 becomes 330 and 725
         * becomes 5.
         */
        internal fun normalizeAngleInDegrees(degree: Double): Double {
            var degreeTemp = degree
            // The loop adds one full turn at a time, so a very large negative input takes many
            // passes.
            while (degreeTemp < 0)
                degreeTemp += 360.0
            if (degreeTemp >= 360.0) {
                degreeTemp %= 360.0
            }
            return degreeTemp
        }

        /**
         * Creates a dial [Intent] with the given phone number and starts it.
         */
        fun callPhoneNumber(activity: Activity, phoneNumber: String) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNumber")
            activity.startActivity(intent)
        }

        /**
         * This function receives activity and web url parameter
         * and it opens the web page which belongs to the given url with default browser.
         */
        fun openWebLink(activity: Activity, url: String) {
            // The URL is parsed as given; the system picks the handler for its scheme.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
        }

        /**
         * Runs the given [runnable] on the main thread
         * after [delay] milliseconds have passed.
         */
        fun runAfter(delay: Long, runnable: Runnable) {
            // A new handler is created on each call; the runnable runs on the main thread
            // regardless of the caller's thread.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed(runnable, delay)
        }

        /**
         * Opens an email app chooser for sending an email to [toEmail].
         */
        fun sendEmail(activity: Activity, toEmail: String) {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$toEmail")

            // The chooser lets the user pick among mail apps; when no activity can handle the
            // intent, a short toast is shown instead of an exception propagating.
            try {
                activity.startActivity(Intent.createChooser(intent, ptrString(activity.applicationContext, R.string.send_email_title)))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Sets the given hour and minute on this [Calendar] and clears seconds and milliseconds.
         */
        fun Calendar.setSameHourAndMins(hour: Int, min: Int) {
            // Seconds and milliseconds are cleared so that formatted or compared times are not
            // affected by the moment the calendar was created.
            this.set(Calendar.HOUR_OF_DAY, hour)
            this.set(Calendar.MINUTE, min)
            this.set(Calendar.SECOND, 0)
            this.set(Calendar.MILLISECOND, 0)
        }

        /**
         * Function to show keyboard on the screen when it is called
         * for the specific [EditText].
         */
        fun showKeyboard(view: EditText) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The field takes focus first so the input method has a target to show the keyboard
            // for.
            view.requestFocus()
            imm.showSoftInput(view, 0)
        }

        fun stripDeepLinkUrl(deepLinkUrl: String) : String {
            if (deepLinkUrl.isEmpty()) {
                return deepLinkUrl
            }

            val splitDeepLinkUrl = deepLinkUrl.split("://")
            if (splitDeepLinkUrl.size >= 2) {
                return splitDeepLinkUrl[1]
            }

            return deepLinkUrl
        }

        /**
         * Rounds the number up, keeping one digit more than its integer part.
         * For instance 98.54234 -> 98.6
         */
        fun Double.toSingleSignificantDigit(): Double {
            // Rounds away from zero at one digit past the decimal point. For example, 98.54234 has
            // precision 7 and scale 5, giving precision 3 and 98.6; 0.25 has precision 2 and scale
            // 2, giving 1 and 0.3.
            val bigDecimal = BigDecimal(this.toString())
            // A whole value such as 1234.0 has precision 5 and scale 1, giving 5, so it keeps its
            // integer part unchanged.
            val precision = bigDecimal.precision() - bigDecimal.scale() + 1
            val mathContext = MathContext(precision, RoundingMode.UP)
            return BigDecimal(this.toString(), mathContext).toDouble()
        }

        /**
         * Serializes the object with a new Gson instance on each call.
         */
        fun toString(o: Any): String {
            return Gson().toJson(o)
        }

        /**
         * Returns true if the point is in this view's rect, false otherwise.
         */
        fun viewContainsPoint(point: PointF, view: View?): Boolean {
            // Gone or null views never contain the point; invisible views are still checked by
            // their rect.
            if (view == null || view.visibility == View.GONE) return false

            val viewCoordinates = IntArray(2)
            view.getLocationOnScreen(viewCoordinates)
            val viewRect = Rect()
            // The check uses the visible part of the view in screen coordinates, so a clipped area
            // does not count as containing the point.
            view.getGlobalVisibleRect(viewRect)
            return viewRect.contains(point.x.toInt(), point.y.toInt())
        }

        fun TextView.fromHtml(htmlText: String) {
            // Both setTextFromHtml and getSpannedText use compact mode with line breaks between
            // paragraphs.
            this.text = Html.fromHtml(htmlText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_MODE_COMPACT)
        }
        fun getSpannedText(text: String): Spanned = Html.fromHtml(text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_MODE_COMPACT)
        /**
         * The context parameter is not used; the style is applied from resId alone.
         */
        fun TextView.setStyle(context: Context, resId: Int) { this.setTextAppearance(resId) }
    }

    /**
     * Pairs a count with its unit, such as 3 and HOUR, and renders it through localized plural
     * strings.
     */
    data class NamedTimeUnit(val numberOfUnits: Long, val unitType: UnitType) {

        companion object {
            enum class UnitType {
                YEAR,
                MONTH,
                WEEK,
                DAY,
                HOUR,
                MINUTE,
                SECOND
            }

            /**
             * Splits the duration into years, months, weeks, days, hours, minutes and seconds
             * and joins the non-zero parts, or returns only the largest non-zero part.
             */
            fun convertSecondsToDurationString(durationInSeconds: Long, returnOnlyTopMostUnit: Boolean, context: Context): String {
                // Durations under a minute get a fixed less-than-one-minute text and skip the
                // split.
                if (durationInSeconds < 60) {
                    return ptrString(context, R.string.less_than_1_min)
                }
                val durationInMillis = 1000 * durationInSeconds
                val minuteInMillis = 60 * 1000L
                val hourInMillis = 60 * minuteInMillis
                val dayInMillis = 24 * hourInMillis
                // Months are 30 days and years 365 days, so these are approximations of calendar
                // units.
                val monthInMillis = 30 * dayInMillis
                val yearInMillis = 365 * dayInMillis
                val weekInMillis = 7 * dayInMillis

                // Each unit takes what the larger ones left. For example, 90061 seconds splits
                // into 1 day, 1 hour, 1 minute and 1 second.
                val years = durationInMillis / yearInMillis
                var remaining = durationInMillis % yearInMillis
                val months = remaining / monthInMillis
                remaining %= monthInMillis
                val weeks = remaining / weekInMillis
                remaining %= weekInMillis
                val days = remaining / dayInMillis
                remaining %= dayInMillis
                val hours = remaining / hourInMillis
                remaining %= hourInMillis
                val minutes = remaining / minuteInMillis
                val seconds = remaining % minuteInMillis / 1000L

                var durationText = ""
                var topMostUnit: NamedTimeUnit? = null
                val units = listOf(
                    NamedTimeUnit(years, UnitType.YEAR),
                    NamedTimeUnit(months, UnitType.MONTH),
                    NamedTimeUnit(weeks, UnitType.WEEK),
                    NamedTimeUnit(days, UnitType.DAY),
                    NamedTimeUnit(hours, UnitType.HOUR),
                    NamedTimeUnit(minutes, UnitType.MINUTE),
                    NamedTimeUnit(seconds, UnitType.SECOND)
                )
                // Zero units are left out and the rest are joined with commas in order from years
                // to seconds; the first non-zero one is kept as the top-most unit.
                for (unit in units) {
                    if (unit.isNotZero()) {
                        if (topMostUnit == null) {
                            topMostUnit = unit
                        }
                        durationText = if (durationText.isEmpty()) {
                            unit.convertToString(context)
                        } else {
                            "$durationText, ${unit.convertToString(context)}"
                        }
                    }
                }
                // With only the top-most unit requested, 90061 seconds gives just the 1 day text.
                if (returnOnlyTopMostUnit && topMostUnit != null) {
                    return topMostUnit.convertToString(context)
                }
                return durationText
            }
        }

        /**
         * The count is formatted with the system locale's number format before it is put into the
         * plural string for its unit.
         */
        fun convertToString(context: Context): String {
            val locale = Pointr.getSystemLocale(context)
            val formattedUnits = NumberFormat.getInstance(locale).format(numberOfUnits)
            return when (unitType) {
                UnitType.YEAR -> ptrString(context, R.string.n_year_s, formattedUnits)
                UnitType.MONTH -> ptrString(context, R.string.n_month_s, formattedUnits)
                UnitType.WEEK -> ptrString(context, R.string.n_week_s, formattedUnits)
                UnitType.DAY -> ptrString(context, R.string.n_day_s, formattedUnits)
                UnitType.HOUR -> ptrString(context, R.string.n_hour_s, formattedUnits)
                UnitType.MINUTE -> ptrString(context, R.string.n_min_s, formattedUnits)
                UnitType.SECOND -> ptrString(context, R.string.n_sec_s, formattedUnits)
            }
        }

        /**
         * Negative counts also count as zero, so they are left out of the joined text.
         */
        fun isNotZero(): Boolean = numberOfUnits > 0
    }
}
