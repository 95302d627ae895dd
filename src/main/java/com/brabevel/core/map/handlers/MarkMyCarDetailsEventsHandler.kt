/*
 * Turns mark-my-car bottom sheet events into changes on the map widget fragment, holding that
 * fragment only weakly so each step quietly does nothing once it is gone. Most handlers post their
 * work through the executor's runOnUiThread and then call a private companion function, which
 * takes the handler explicitly to reach its fragment reference. The shared state is the Pointr
 * singleton's myCarFeature: it is read to choose between the selected view and the no-car dialog
 * or closing, and only clearCar sets it to null. The car pin and the mark button change visibility
 * and tint alongside it. Most flows finish with updateView followed by showLayer or hideLayer on
 * the sheet.
 */
package com.brabevel.core.map.handlers

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.brabevel.RetrievalState
import com.brabevel.core.R
import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.gone
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.WeakReference

class MarkMyCarDetailsEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : MarkMyCarDetailsEventsListener {
    /**
     * The weak reference keeps the handler from holding the fragment alive, so every use calls
     * get() through a safe-call chain and skips its step when the fragment has been collected.
     */
    private val fragmentRef =
        WeakReference(mapWidgetFragment)

    /**
     * The handler's own executor, named after the fragment class, runs the UI work posted by
     * Select, Navigate, Save, Edit, Clear and Close.
     */
    internal val executor: PointrExecutor = PointrExecutor(
        PTRMapWidgetFragment::class.java.toString()
    )

    override fun onMarkMyCarDetailsEvent(
        markMyCarSheet: MarkMyCarBottomSheet,
        markMyCarDetailsEvent: MarkMyCarDetailsEvent
    ) {
        // The when covers all nine events; only Arrived needs no sheet, because it just asks the
        // fragment for the delete confirmation dialog.
        when (markMyCarDetailsEvent) {
            MarkMyCarDetailsEvent.Mark -> { handleMark(markMyCarSheet) }
            MarkMyCarDetailsEvent.Select -> { handleSelect(markMyCarSheet) }
            MarkMyCarDetailsEvent.Navigate -> { handleNavigate(markMyCarSheet) }
            MarkMyCarDetailsEvent.Save -> { handleSave(markMyCarSheet) }
            MarkMyCarDetailsEvent.Edit -> { handleEdit(markMyCarSheet) }
            MarkMyCarDetailsEvent.Clear -> { handleClear(markMyCarSheet) }
            MarkMyCarDetailsEvent.Arrived -> { handleArrived() }
            MarkMyCarDetailsEvent.Close -> { handleClose(markMyCarSheet) }
            MarkMyCarDetailsEvent.Cancel -> { handleCancel(markMyCarSheet) }
        }
    }

    private fun handleMark(markMyCarSheet: MarkMyCarBottomSheet) {
        // takeIf yields null when the feature is disabled and also when the fragment or its config
        // is gone, so the error log covers both cases.
        fragmentRef.get()?.widgetConfig?.takeIf { wc -> wc.isMarkMyCarEnabled }?.let {
            fragmentRef.get()?.mapWidgetBinding?.markMyCarButton?.gone()
            markMyCarSheet.setMarkingView()
        } ?: Plog.e("Mark my car is not enabled")
    }

    private fun handleSelect(markMyCarSheet: MarkMyCarBottomSheet) {
        // The enabled check runs now, while retrieveCar runs later on the UI thread and re-reads
        // myCarFeature at that point.
        fragmentRef.get()?.widgetConfig?.takeIf { wc -> wc.isMarkMyCarEnabled }?.let {
            executor.runOnUiThread {
                retrieveCar(this, markMyCarSheet)
            }
        } ?: Plog.e("Mark my car is not enabled")
    }

    private fun handleNavigate(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            startNavigationUi(markMyCarSheet, this)
        }
    }

    private fun handleSave(markMyCarSheet: MarkMyCarBottomSheet) {
        // The feature is read before posting, so saveLocation branches on whether a car was marked
        // when Save arrived, not on the state after markMyCarSheet.saveLocation() runs.
        val myCarFeature = Pointr.getPointr()?.myCarFeature

        executor.runOnUiThread {
            saveLocation(markMyCarSheet, this, myCarFeature)
        }
    }

    private fun handleEdit(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            showMarkingLayout(this, markMyCarSheet)
        }
    }

    private fun handleClear(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            clearCar(markMyCarSheet, this)
        }
    }

    private fun handleArrived() {
        fragmentRef.get()?.showMarkCarConfirmDeleteDialog()
    }

    private fun handleClose(markMyCarSheet: MarkMyCarBottomSheet) {
        executor.runOnUiThread {
            hideAndRestore(markMyCarSheet, this)
        }
    }

    // Returns to the selected view while a car is marked and the pin is still shown; otherwise closes the sheet.
    private fun handleCancel(markMyCarSheet: MarkMyCarBottomSheet) {
        // The takeIf lambda ignores the feature and tests only pin visibility, and the plain let
        // lets null reach the close branch. For example, a marked car with the pin gone gives
        // null, which leads to handleClose.
        Pointr.getPointr()?.myCarFeature?.takeIf {
            fragmentRef.get()?.mapWidgetBinding?.carPinView?.visibility == View.VISIBLE
        }.let { feature ->
            if (feature == null) {
                handleClose(markMyCarSheet)
            } else {
                // This uses the fragment's executor, not the handler's, so a collected fragment
                // means neither the selected view nor the close happens.
                fragmentRef.get()?.executor?.runOnUiThread {
                    markMyCarSheet.setSelectedView()
                }
            }
        }
    }

    companion object {
        /**
         * With a marked car it records Retrieved analytics, hides the pin and the button, and
         * shows the selected view and layer; with no car it only asks for the no-car dialog.
         */
        private fun retrieveCar(handler: MarkMyCarDetailsEventsHandler, markMyCarSheet: MarkMyCarBottomSheet) {
            Pointr.getPointr()?.myCarFeature?.let {
                Pointr.getPointr()?.analyticsManager?.addMarkMyCarEvent(
                    RetrievalState.Retrieved
                )
                handler.fragmentRef.get()?.mapWidgetBinding?.carPinView?.gone()
                handler.fragmentRef.get()?.mapWidgetBinding?.markMyCarButton?.gone()
                markMyCarSheet.setSelectedView()
                markMyCarSheet.showLayer()
            } ?: run {
                handler.fragmentRef.get()?.showNoCarMarkedDialog(null)
            }
        }

        private fun hideAndRestore(
            markMyCarSheet: MarkMyCarBottomSheet, handler: MarkMyCarDetailsEventsHandler
        ) {
            markMyCarSheet.hide()
            handler.fragmentRef.get()?.apply {
                cancelNavigation()
                mapWidgetBinding?.carPinView?.gone()

                // The bottom area is rearranged only after components were shown; the sheet still
                // hides and refreshes in either case.
                if (didShowComponents) {
                    (widgetConfig?.takeUnless { it.isSearchEnabled } != null).also {
                        if (it) {
                            setComponentContainerBottomMargin(0)
                        } else {
                            searchFragment?.clearSearchLayoutStack()
                            searchFragment?.show()
                        }
                    }
                } else {
                    Plog.w("Did not show components yet, no need to arrange.")
                }
            }
            // These run outside the fragment block, so the sheet refreshes and shows its layer
            // even when the fragment is gone.
            markMyCarSheet.updateView()
            markMyCarSheet.showLayer()
        }

        private fun saveLocation(
            markMyCarSheet: MarkMyCarBottomSheet,
            handler: MarkMyCarDetailsEventsHandler,
            myCarPoint: Feature?
        ) {
            // The sheet saves first, while the Marked analytics event is recorded inside the
            // fragment block, so it is skipped when the fragment is gone.
            markMyCarSheet.saveLocation()
            handler.fragmentRef.get()?.apply {
                Pointr.getPointr()?.analyticsManager?.addMarkMyCarEvent(
                    RetrievalState.Marked
                )
                mapWidgetBinding?.carPinView?.gone()
                // The marked state uses a v800 theme background with a base-color icon; clearCar
                // swaps these back.
                mapWidgetBinding?.markMyCarButton?.backgroundTintList =
                    ColorStateList.valueOf(PTRTheme.defaultThemeColor.v800)
                mapWidgetBinding?.markMyCarButton?.imageTintList =
                    ColorStateList.valueOf(PTRTheme.defaultBackgroundColor.baseColor)

                // When a car already existed the sheet moves to the selected view; a first mark
                // hides the sheet and restores the search or margin layout the same way
                // hideAndRestore does.
                if (myCarPoint != null) {
                    markMyCarSheet.setSelectedView()
                } else {
                    markMyCarSheet.hide()
                    (widgetConfig?.takeUnless { it.isSearchEnabled } != null).also {
                        if (it) {
                            setComponentContainerBottomMargin(0)
                        } else {
                            searchFragment?.clearSearchLayoutStack()
                            searchFragment?.show()
                        }
                    }
                }
                markMyCarSheet.updateView()
                markMyCarSheet.showLayer()
            }
        }

        private fun showMarkingLayout(handler: MarkMyCarDetailsEventsHandler, markMyCarSheet: MarkMyCarBottomSheet) {
            handler.fragmentRef.get()?.mapWidgetBinding?.carPinView?.apply {
                // A bottom margin of the sheet's measured height lifts the pin above the sheet
                // before the pin is shown and the layer hidden for marking.
                setMargins(0, 0, 0, markMyCarSheet.measuredHeight)
            }
            handler.fragmentRef.get()?.mapWidgetBinding?.carPinView?.visible()
            markMyCarSheet.hideLayer()
            markMyCarSheet.setMarkingView()
        }

        private fun startNavigationUi(markMyCarSheet: MarkMyCarBottomSheet, handler: MarkMyCarDetailsEventsHandler) {
            // The sheet starts navigation itself; here the button and pin are hidden so they do
            // not overlap it.
            markMyCarSheet.startNavigation()
            handler.fragmentRef.get()?.mapWidgetBinding?.markMyCarButton?.gone()
            handler.fragmentRef.get()?.mapWidgetBinding?.carPinView?.gone()
        }

        private fun clearCar(markMyCarSheet: MarkMyCarBottomSheet, handler: MarkMyCarDetailsEventsHandler) {
            // The feature is removed from the map before myCarFeature is nulled, because
            // afterwards it can no longer be read.
            Pointr.getPointr()?.myCarFeature?.let {
                handler.fragmentRef.get()?.mapFragment?.removeMarkCarFeature(
                    arrayListOf<Feature>(it)
                )
            }
            Pointr.getPointr()?.myCarFeature = null
            markMyCarSheet.hide()
            handler.fragmentRef.get()?.apply {
                mapWidgetBinding?.carPinView?.gone()

                (widgetConfig?.takeUnless { it.isSearchEnabled } != null).also {
                    if (it) {
                        setComponentContainerBottomMargin(0)
                    } else {
                        searchFragment?.clearSearchLayoutStack()
                        searchFragment?.show()
                    }
                }

                // The final tints are the unmarked pair: a base-color background with a v800 icon.
                mapWidgetBinding?.markMyCarButton?.backgroundTintList = null
                mapWidgetBinding?.markMyCarButton?.imageTintList = null
                mapWidgetBinding?.markMyCarButton?.backgroundTintList =
                    ColorStateList.valueOf(PTRTheme.defaultBackgroundColor.baseColor)
                mapWidgetBinding?.markMyCarButton?.imageTintList =
                    ColorStateList.valueOf(PTRTheme.defaultThemeColor.v800)

                // Both the icon and its danger-red tint need a context, so with no context the
                // toast carries no icon.
                val iconDrawable = context?.let { ctx ->
                    ContextCompat.getDrawable(
                        ctx,
                        R.drawable.alert_triangle
                    )
                }
                context?.let { ctx ->
                    iconDrawable?.setTint(
                        ContextCompat.getColor(
                            ctx,
                            R.color.danger_red
                        )
                    )
                }
                val message = context?.ptrString(R.string.my_car_location_cleared_str) ?: ""

                // The toast uses a fixed type key, a foreground v600 text color, the fragment's
                // tracking duration and an empty callback.
                PTRMapWidgetFragment.theme.foregroundColor.v600.let { textColor ->
                    queueToastMessageModel(
                        ToastMessageModel(
                            "TOAST_MESSAGE_TYPE_MARK_MY_CAR_CLEARED_MODE",
                            message,
                            textColor,
                            iconDrawable,
                            trackingToastDurationInMs,
                            50
                        ) { }
                    )
                }
            }
            // Unlike the other flows, clearing ends with hideLayer, because no car remains to
            // show.
            markMyCarSheet.updateView()
            markMyCarSheet.hideLayer()
        }
    }
}
