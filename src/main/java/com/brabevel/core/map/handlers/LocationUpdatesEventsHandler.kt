/*
 * Reacts to each new calculated position by deciding whether the map should change level or site,
 * whether tracking should be told the user was detected or lost, and which toasts or dialogs to
 * show or dismiss. handleLocationUpdate derives four nullable flags by comparing the location
 * worker's current and previous fixes, then passes them to refreshMapState. After that it runs the
 * wayfinding-distance and walking-accuracy checks. A null flag means it has not yet been derived
 * for this update; the flags go back to null after a refresh so the next update recomputes them.
 */
package com.brabevel.core.map.handlers

import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.LocationUpdatesEventsListener
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.util.Utils
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class LocationUpdatesEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : LocationUpdatesEventsListener {
    /**
     * Tri-state flags: null means recompute on the next update. levelOrSiteChanged and siteMissing
     * are cleared in refreshMapState; geoValidityChanged and geoRegained are cleared in
     * handleLocationUpdate.
     */
    private var levelOrSiteChanged: Boolean? = null
    private var siteMissing: Boolean? = null
    private var geoValidityChanged: Boolean? = null
    private var geoRegained: Boolean? = null
    /**
     * A non-null model stops the same toast from being queued again until it is dismissed and the
     * field cleared.
     */
    private var accuracyToastModel: ToastMessageModel? = null
    private var wayfindingToastModel: ToastMessageModel? = null
    /**
     * Set when the user dismisses the walking-accuracy toast; nothing in this class resets it, so
     * that toast is not offered again by this handler.
     */
    private var accuracyToastDismissed = false

    /**
     * Every use calls get() again and must cope with null once the fragment is gone.
     */
    private val fragmentRef = WeakReference(mapWidgetFragment)

    /**
     * Read from the worker on each access, not cached, so two reads in one method can differ.
     */
    private val workerLocation: CalculatedLocation?
        get() { return  fragmentRef.get()?.mapFragment?.locationWorker?.currentCalculatedLocation }

    /**
     * Comparing this with workerLocation is how every change flag is derived.
     */
    private val workerSecondaryLocation: CalculatedLocation?
        get() { return fragmentRef.get()?.mapFragment?.locationWorker?.getPreviousLocation() }

    private fun hideWayfindingToasts() {
        wayfindingToastModel?.let { model ->
            fragmentRef.get()?.dismissToastMessage(model)
            wayfindingToastModel = null
        }
        // With tracking off and the last fix inside the displayed site, the no-tracking toast is
        // advertised again.
        fragmentRef.get()?.let { fragment ->
            if (fragment.trackingModeEventsHandler?.currentTrackingMode == MapTrackingMode.NO_TRACKING) {
                val lastCalculatedLocation = fragment.lastCalculatedLocation
                if (lastCalculatedLocation?.site == fragment.site) {
                    fragment.advertiseTrackingModeToastMessage(MapTrackingMode.NO_TRACKING, MapTrackingMode.NO_TRACKING)
                }
            }
        }
    }

    /**
     * Closes the fragment's dialog only if it is the PTRDialog with the determining-location id;
     * any other dialog stays open.
     */
    private fun dismissDeterminingLocationDialog() {
        accuracyToastModel?.let { model ->
            fragmentRef.get()?.dismissToastMessage(model)
            accuracyToastModel = null
        }

        fragmentRef.get()?.dialog?.let { dialog ->
            if (dialog is PTRDialog && dialog.id == fragmentRef.get()?.determiningLocationDialogId) {
                dialog.dismiss()
            }
        }
    }

    /**
     * refreshMapState receives geoValidityChanged as levelChange and geoRegained as siteChange.
     */
    override fun handleLocationUpdate(userLocation: CalculatedLocation?) {
        var siteChanged: Boolean

        // True when level or site differs. Example: previous fix on L1 of site S, current on L2 of
        // S gives true; a first fix, with no previous fix and a non-null level, also gives true.
        if (levelOrSiteChanged == null) {
            siteChanged = workerSecondaryLocation?.level != workerLocation?.level
                    || workerSecondaryLocation?.site != workerLocation?.site
            levelOrSiteChanged = siteChanged

        }
        // Elvis binds tighter than &&, so a missing previous fix counts as geo valid in the first
        // clause and as not geo valid in the second. Example: the first ever fix, geo valid, makes
        // the second clause true.
        if (geoValidityChanged == null) {
            siteChanged = (workerLocation?.site != null && workerSecondaryLocation?.site == null
                    && workerSecondaryLocation?.isGeoValid ?: true)
                    || (workerLocation?.isGeoValid == true && workerSecondaryLocation?.isGeoValid?.not() ?: true)

            geoValidityChanged = siteChanged
        }


        // Prepare geoRegained
        if (geoRegained == null) {
            // True when there is no current fix, or the fix went from geo valid to not geo valid;
            // a missing previous fix counts as not geo valid here.
            siteChanged = workerLocation == null
                    || (workerLocation?.isGeoValid == false && workerSecondaryLocation?.isGeoValid ?: false)

            geoRegained = siteChanged
        }

        // True only when a geo-valid fix has no site while the previous fix had one.
        if (siteMissing == null) {
            siteMissing = workerLocation?.site == null && workerLocation?.isGeoValid == true && workerSecondaryLocation?.site != null
        }

        // If the map fragment or tracking worker is missing, the flags are neither consumed nor
        // cleared, so their old values are reused on the next update.
        fragmentRef.get()?.mapFragment?.let { mapFragment ->
            mapFragment.trackingModeWorker?.let { currentTrackingMode ->
                if (geoValidityChanged == true) {
                    currentTrackingMode.onUserLocationDetected(userLocation?.isGeoValid?: false)
                    refreshMapState(this, userLocation, geoValidityChanged, geoRegained)
                    geoValidityChanged = false
                } else if (geoRegained == true) {
                    currentTrackingMode.broadcastUserLocationLost()
                    refreshMapState(this, userLocation, geoValidityChanged, geoRegained)
                    geoRegained = false
                } else {
                    refreshMapState(this, userLocation, geoValidityChanged, geoRegained)
                }

                // Setting false and then null leaves both flags null after this block, ready to be
                // recomputed.
                if (geoValidityChanged == false)
                    geoValidityChanged = null

                if (geoRegained == false)
                    geoRegained = null
            } ?: run {
                Plog.e("TrackingModeWorker is null")
            }
        } ?: run {
            Plog.e("MapFragment is null")
        }

        // These run even when the map refresh above was skipped.
        handleWayfindingAvailability(userLocation)
        showWalkingAccuracyToast(userLocation)
        fragmentRef.get()?.mapWidgetBinding?.markMyCarSheet?.updateView()
    }

    override fun handleMapLevelChange() {
        val location = workerLocation
    }

    /**
     * forceShow makes refreshMapState take its level branch with no flag set and is passed on as
     * show()'s force; nothing happens without a current fix.
     */
    override fun handleMapTrackingModeChange() {
        val location = workerLocation
        if (location != null) {
            refreshMapState(this, location, forceShow = true)
        }
    }

    /**
     * Returning hideWayfindingToasts() both hides the toast and ends the method, because it
     * returns Unit.
     */
    internal fun handleWayfindingAvailability(calculatedLocation: CalculatedLocation?) {
        val site: Site = fragmentRef.get()?.site ?: return hideWayfindingToasts()
        if (calculatedLocation == null) return hideWayfindingToasts()

        // Measured from the centre of the site's enclosing circle to the fix; with no centre the
        // toast is hidden.
        val distance = site.geometry.enclosingCircle?.center?.let { center ->
            Utils.computeDistanceAndBearing(center, GeoPoint(calculatedLocation.lat, calculatedLocation.lon)).distance
        } ?: return hideWayfindingToasts()

        Plog.v("Distance to center of site: ${site.title}: ${distance.roundToInt()} m")
        Plog.v("User is in site: ${calculatedLocation.site?.title} visible site: ${site.title}")


        // Both conditions are needed: a fix in another site only 500 away keeps toasts hidden, and
        // so does a fix 20000 away whose site equals the displayed one.
        if (calculatedLocation.site != site && distance > 10000.0) {
            // If the factory returns null the field stays null and creation is retried on the next
            // update.
            if (wayfindingToastModel == null) {
                val fragment = fragmentRef.get() ?: run {
                    Plog.e("MapWidgetFragment is null")
                    return
                }
                val context = fragment.context ?: run {
                    Plog.e("Context is null")
                    return
                }
                wayfindingToastModel =
                    ToastMessageModel.createWayfindingUnavailableToastMessageModel(fragment, context)
                        .also { model -> if (model != null) fragment.queueToastMessageModel(model) }
            }
        } else {
            hideWayfindingToasts()
        }
    }

    /**
     * Checks run in order: an invalid fix, the blue dot off screen or HIGH heading accuracy clears
     * the toast and dialog, while a missing fragment or context only logs. A null location passes
     * all of them, so the toast can be offered before any fix arrives.
     */
    private fun showWalkingAccuracyToast(location: CalculatedLocation?) {
        if (location != null && !location.isValid) {
            dismissDeterminingLocationDialog()
            return
        }

        val fragment = fragmentRef.get() ?: run {
            Plog.e("MapWidgetFragment is null")
            return
        }
        val context = fragment.context ?: run {
            Plog.e("Context is null")
            return
        }

        if (!fragment.isBlueDotOnScreen()) {
            dismissDeterminingLocationDialog()
            return
        }

        if (location?.headingAccuracyClass == CalculatedLocation.HeadingAccuracyClass.HIGH) {
            dismissDeterminingLocationDialog()
            return
        }

        if (accuracyToastModel == null && !accuracyToastDismissed) {
            ToastMessageModel.createWalkingImprovesAccuracyToastMessageModel(fragment, context) {
                onAccuracyToastDismissed(this)
            }.also { model ->
                accuracyToastModel = model
                if (model != null)
                    fragment.queueToastMessageModel(model)
            }
        }
    }

    /**
     * Clears the dialog and toast, then records the dismissal so showWalkingAccuracyToast stops
     * re-creating the toast.
     */
    private fun onAccuracyToastDismissed(handler: LocationUpdatesEventsHandler) {
        handler.dismissDeterminingLocationDialog()
        handler.accuracyToastDismissed = true
    }

    /**
     * Early returns for a missing binding or map fragment skip the flag reset at the end.
     */
    private fun refreshMapState(
        handler: LocationUpdatesEventsHandler,
        location: CalculatedLocation?,
        levelChange: Boolean? = null,
        siteChange: Boolean? = null,
        forceShow: Boolean = false
    ) {
        val binding = handler.fragmentRef.get()?.mapWidgetBinding ?: run {
            Plog.e("MapWidgetBinding is null")
            return
        }

        val mapFragment = handler.fragmentRef.get()?.mapFragment ?: run {
            Plog.e("MapFragment is null")
            return
        }

        // Example: the user moves from L1 to L2, so levelOrSiteChanged is true and this branch
        // runs even with levelChange false.
        if (levelChange == true || handler.levelOrSiteChanged == true || forceShow) {
            binding.levelSelectorView.collapseSelections()

            // The map switches level only while tracking is active; the level selector is
            // refreshed either way.
            location?.level?.let { level ->
                val currentTrackingMode = handler.fragmentRef.get()?.mapFragment
                    ?.trackingModeWorker
                currentTrackingMode?.let { worker ->
                    if (worker.isTrackingActive()) {
                        mapFragment.show(level, tile = false, force = forceShow)

                        // buildingChanged is true only when levelOrSiteChanged is exactly false;
                        // null, as after a refresh forced by a tracking-mode change, also gives
                        // false.
                        mapFragment.mapEventsWorker?.notifyLevelChanged(
                            level,
                            buildingChanged = handler.levelOrSiteChanged == false
                        )
                    }
                }

                mapFragment.levelSelectorWorker?.apply {
                    refreshLevelsWhenMapLoaded(handler.fragmentRef.get(), mapFragment.level, handler.workerLocation, null)
                }

                // If the selector already has a level, its model is rebuilt, marked as the user's
                // level only when it matches the fix. The flags are then cleared and the method
                // returns, skipping the outdoor-path and site handling below.
                binding.levelSelectorView.selectedLevelModel?.level?.let { selectedLevel ->
                    binding.levelSelectorView.setSelectedLevelModel(
                        LevelViewModel(selectedLevel, isUserCurrentLevel = selectedLevel == level, isShownOnMap = true),
                        shouldUpdateUiPosition = true
                    )
                    handler.run {
                        siteMissing = null
                        levelOrSiteChanged = null
                    }
                    return
                }
            }

            // Reached when the fix has no level or the selector has none selected. During outdoor
            // path tracking with a building loaded, the map shows the level of the first path node
            // that has one.
            if (mapFragment.currentTrackingMode == MapTrackingMode.OUTDOOR_PATH_TRACKING) {
                if (mapFragment.building != null) {
                    mapFragment.currentPathSession?.currentPath?.nodes?.firstOrNull { node ->
                        node.location.level != null
                    }?.location?.level?.also {
                        mapFragment.show(it, tile = false, force = forceShow)

                        mapFragment.mapEventsWorker?.notifyLevelChanged(
                            it,
                            buildingChanged = handler.levelOrSiteChanged == false
                        )
                    }
                }
            } else {
                // With tracking active, the fix's site is shown, animated only when it differs
                // from the previous fix's site.
                if (handler.fragmentRef.get()?.mapFragment
                        ?.trackingModeWorker?.isTrackingActive() == true) {
                    location?.site?.let { site ->
                        mapFragment.mapDataWorker?.showSite(
                            site,
                            animationType = if (handler.workerSecondaryLocation?.site != site) PTRMapAnimationType.standard else PTRMapAnimationType.none
                        )
                    }
                }
            }
        } else if (siteChange == true || handler.siteMissing == true) {
            // Drop the live marker from the selected level and fall back to the worker's level
            binding.levelSelectorView.selectedLevelModel?.level?.let { level ->
                binding.levelSelectorView.setSelectedLevelModel(
                    LevelViewModel(level, isUserCurrentLevel = false, isShownOnMap = false)
                )
            }
            // defaultLevel() comes through a nullable worker, so show() may receive null.
            mapFragment.show(mapFragment.mapDataWorker?.defaultLevel(), tile = false)
        }

        // Clearing these makes handleLocationUpdate derive them afresh from the next pair of
        // fixes.
        handler.run {
            siteMissing = null
            levelOrSiteChanged = null
        }
    }
}
