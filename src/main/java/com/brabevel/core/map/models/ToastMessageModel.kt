/*
 * Describes one toast message for the map widget, made of text, colours, an icon, a duration, a
 * priority and an action, along with factory methods that build the preset messages. The factories
 * take their colours from the shared PTRMapWidgetFragment theme. Their actions call into the map
 * fragment's workers, open a dialog or send a failure event to listeners. Equality and hashing
 * look only at text, textColor, duration and priority. compareTo gives messages a natural ordering
 * by duration, and falls back to priority when no duration is set.
 */
package com.brabevel.core.map.models

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.brabevel.core.R
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.getDrawableWithTintColor

/**
 * Model used to handle Toast Messages.
 */
data class ToastMessageModel(
        /**
         * The unique ID for the message
         */
        val type: String,
        /**
         * The message text
         */
        var text: String,
        /**
         * The color of the text, if need to be set
         */
        val textColor: Int? = null,
        /**
         * The optional drawable shown with the message
         */
        var drawable: Drawable? = null,
        /**
         * The duration of the message
         */
        var duration: Long = 0L,
        /**
         * The priority of the message
         */
        var priority: Int = 0,
        /**
         * Is progress bar visible
         */
        var isProgressBarVisible: Boolean = false,
        /**
         * Custom background color
         */
        var backgroundColor: Int = PTRMapWidgetFragment.theme.backgroundColor.v1000,
        /**
         * Custom action of the message
         */
        var action: (() -> Unit) = {}
) : Comparable<ToastMessageModel> {

    // Set once, when the instance is built. It is not a constructor parameter, so copy() stamps a
    // new time, and equals and hashCode ignore it.
    val creationTime: Long = System.currentTimeMillis()

    companion object {
        // These run from 10 to 50 in steps of 10, and a higher value means more urgent. The
        // factories below pass the same numbers as literals: 20, 40 and 50.
        const val PRIORITY_LOWEST = 10

        const val PRIORITY_LOW = 20

        const val PRIORITY_MEDIUM = 30

        const val PRIORITY_HIGH = 40

        const val PRIORITY_HIGHEST = 50

        // Kept in type and printed as id by toString. type does not take part in equals, so two
        // messages of different types can still compare equal.
        const val TYPE_NO_BLUETOOTH = "TOAST_MESSAGE_TYPE_NO_BLUETOOTH"

        const val TYPE_TURN_BACK = "TOAST_MESSAGE_TYPE_TURN_BACK"

        const val TYPE_TRACKING_MODE = "TOAST_MESSAGE_TYPE_TRACKING_MODE_NO_TRACKING"

        const val TYPE_ROUTE_UPDATED = "TOAST_MESSAGE_TYPE_ROUTE_UPDATED"

        const val TYPE_CONTENT_PREPARING = "TOAST_MESSAGE_TYPE_CONTENT_PREPARING"

        const val TYPE_CONTENT_UPDATING = "TOAST_MESSAGE_TYPE_CONTENT_UPDATING"

        const val TYPE_CONTENT_UP_TO_DATE = "TOAST_MESSAGE_TYPE_CONTENT_UP_TO_DATE"

        const val TYPE_WAYFINDING_UNAVAILABLE = "TOAST_MESSAGE_TYPE_WAYFINDING_UNAVAILABLE"

        const val TYPE_WALKING_IMPROVES_ACCURACY = "TOAST_MESSAGE_TYPE_WALKING_IMPROVES_ACCURACY"

        const val TYPE_RETURN_TO_CAMPUS = "TOAST_MESSAGE_TYPE_RETURN_TO_CAMPUS"


        // Builds a high-priority message that moves the map back to the given building, or to the
        // site when building is null.
        fun createReturnToCampusToastMessageModel(
                mapFragment: PTRMapFragment,
                site: Site,
                building: Building? = null
        ): ToastMessageModel {
            return ToastMessageModel(
                    type = TYPE_RETURN_TO_CAMPUS,
                    text = mapFragment.context?.getString(R.string.return_to_campus) ?: "",
                    textColor = PTRMapWidgetFragment.theme.themeColor.baseColor,
                    priority = 40
            ).apply {
                // The drawable is tinted in place and then assigned to the model. If the context
                // or the resource is missing, drawable stays null.
                mapFragment.context?.let { context ->
                    ContextCompat.getDrawable(context, R.drawable.ic_return_to_campus)?.apply {
                        setTint(PTRMapWidgetFragment.theme.themeColor.baseColor)
                        drawable = this
                    }
                }
                // The action resets tracking modes first, so the camera move that follows is not
                // overridden. If mapDataWorker is null, nothing is shown and the toast stays up.
                action = {
                    Plog.v("Showing search site: ${site.title}, building: ${building?.title}")

                    mapFragment.trackingModeWorker?.resetTrackingModes()

                    mapFragment.mapDataWorker?.run {
                        // A building takes precedence over the site. Both branches zoom with
                        // shouldZoomLevel false and use the standard animation.
                        if (null != building) {
                            showBuilding(
                                    building = building,
                                    shouldZoomLevel = false,
                                    animationType = PTRMapAnimationType.standard,
                                    completionHandler = { error ->
                                        if (null != error) {
                                            // The error is only logged. The completion handler
                                            // goes on to dismiss the toast either way, so a failed
                                            // move still removes the message.
                                            Plog.e("Failed to show search building: ${building.title}: $error")
                                        }

                                        // Dismiss this toast message
                                        mapFragment.mapWidget?.get()?.dismissToastMessage(this@apply)

                                    }
                            )

                        } else {
                            showSite(
                                    site = site,
                                    shouldZoomLevel = false,
                                    animationType = PTRMapAnimationType.standard,
                                    completionHandler = { error ->
                                        if (null != error) {
                                            Plog.e("Failed to show search site: ${site.title}: $error")
                                        }

                                        // Dismiss this toast message
                                        mapFragment.mapWidget?.get()?.dismissToastMessage(this@apply)

                                    }
                            )

                        }
                    }
                }
            }
        }

        // Builds the top-priority (50) turn-back message, styled on the theme's alert colour with
        // foreground text and icon. It has no action and no duration.
        fun createTurnBackToastMessage(context: Context): ToastMessageModel {
            return ToastMessageModel(
                    type = TYPE_TURN_BACK,
                    text = context.resources.getString(R.string.turn_back),
                    textColor = PTRMapWidgetFragment.theme.foregroundColor.v1000,
                    drawable = context.getDrawableWithTintColor(
                            R.drawable.rotate_back,
                            PTRMapWidgetFragment.theme.foregroundColor.v1000
                    ),
                    priority = 50,
                    backgroundColor = PTRMapWidgetFragment.theme.alertColor.v600
            )
        }

        // Builds a low-priority (20) hint. Tapping it opens the LowHeadingAccuracy error dialog,
        // where only the continue button runs okAction.
        fun createWalkingImprovesAccuracyToastMessageModel(
                mapWidgetFragment: PTRMapWidgetFragment,
                context: Context,
                okAction: (() -> Unit) = {}
        ): ToastMessageModel {

            return ToastMessageModel(
                    type = TYPE_WALKING_IMPROVES_ACCURACY,
                    text = context.resources.getString(R.string.walking_improves_accuracy),
                    textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
                    drawable = context.getDrawableWithTintColor(
                            R.drawable.ic_follow_the_line,
                            PTRMapWidgetFragment.theme.themeColor.baseColor
                    ),
                    priority = 20,
                    action = {
                        mapWidgetFragment.showErrorDialog(
                                error = PTRError.LowHeadingAccuracy,
                                primaryButton = PTRDialog.PtrDialogButtonModel(
                                        buttonText = context.getString(R.string.continue_button_text),
                                        clickListener = DialogInterface.OnClickListener { dialog, _ ->
                                            okAction()
                                            // okAction runs before the dialog closes, so code in
                                            // okAction still sees the dialog as open.
                                            dialog.dismiss()
                                        }
                                ),
                                secondaryButton = PTRDialog.PtrDialogButtonModel(
                                        buttonText = context.getString(R.string.dismiss),
                                        clickListener = DialogInterface.OnClickListener { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                )
                        )
                    }
            )
        }

        // Builds a priority-40 message with an icon tinted in the danger colour. Its action
        // reports a path-finding failure to the widget's listeners instead of opening a dialog.
        fun createWayfindingUnavailableToastMessageModel(
                mapWidgetFragment: PTRMapWidgetFragment,
                context: Context
        ): ToastMessageModel {
            return ToastMessageModel(
                    type = TYPE_WAYFINDING_UNAVAILABLE,
                    text = context.resources.getString(R.string.wayfinding_unavailable),
                    priority = 40,
                    textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
                    drawable = context.getDrawableWithTintColor(
                            R.drawable.ic_indoor_wayfinding_unavailable,
                            PTRMapWidgetFragment.theme.dangerColor.v500
                    )
            ).apply {
                // Each tap builds a fresh PTRUIError with cause WayFindingOnlyWorksOnSite. It is
                // marked with the NAVIGATE intent and flagged as a path-finding error.
                action = {
                    PTRUIError(
                            ErrorCause.WayFindingOnlyWorksOnSite
                    ).apply {
                        errorIntent = ErrorIntent.NAVIGATE
                        setAsPathFindingError()
                        // Inside also, this is still the PTRUIError, which gets attached to
                        // PTRError.NoPath. In the apply that follows, this is NoPath itself, and
                        // that is the value passed as error.
                        PTRError.NoPath.also {
                            it.ptrUIError = this
                        }.apply {
                            // The block runs for each advertised listener. Listeners that are not
                            // MapWidgetEventsListener are skipped by the safe cast.
                            mapWidgetFragment.advertise {
                                (it as? MapWidgetEventsListener)?.onFailure(error = this)
                            }
                        }
                    }
                }
            }
        }
    }

    // Ignores type, drawable, backgroundColor, progress flag, action and creationTime. For
    // example, two messages that match in text, textColor, duration and priority are equal even
    // when their types differ.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes any subclass instance unequal to a base instance, even
        // when their fields match.
        if (other?.javaClass != javaClass) return false

        other as ToastMessageModel

        if (text != other.text) return false
        if (textColor != other.textColor) return false
        if (duration != other.duration) return false
        if (priority != other.priority) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash mixes the fields equals compares: text, textColor, duration and priority, in
        // that order, with the usual multiplier of 31.
        var result = text.hashCode()
        // A null textColor adds 0, the same as a colour value of 0, so those two cases hash alike.
        result = 31 * result + (textColor ?: 0)
        result = 31 * result + duration.hashCode()
        result = 31 * result + priority
        return result
    }

    override fun toString(): String {
        // Prints type under the label id, and omits colours, drawable and action.
        return "ToastMessageModel(creationTime=$creationTime, id='$type', text='$text', duration=$duration, priority=$priority)"
    }

    /**
     * Orders messages by duration, or by descending priority when neither message has a positive duration.
     */

    override fun compareTo(other: ToastMessageModel): Int {

        // Example: priorities 50 and 20 with zero durations give 20 − 50 = −30, so the priority-50
        // message sorts first. If only one duration is positive, the else branch runs and priority
        // is ignored.
        return if (this.duration <= 0 && other.duration <= 0) {

            // The result is negative when this has the higher priority, which puts higher
            // priorities earlier in ascending order.
            other.priority - this.priority

        } else {

            (other.duration - this.duration).toInt()

        }

    }

}
