/*
 * Implements AnalyticsManager by forwarding each event to a native function from the
 * "multiplatform" library, always passing the held CppSharedPtr first as the native instance
 * handle. Most events are wrapped in a block handed to the private executor's runOnBackground, but
 * addRateExperienceDismissedEvent, addRateExperienceShownEvent and sessionCount call native code
 * directly on the caller's thread. Before crossing into native code, domain objects become native
 * handles or ints (internal identifiers, level index, type codes), and missing scope ids become
 * PositioningTypes.INVALID_INTEGER. The class also listens for search events and turns
 * ShowPoiDetail into a POI Selected interaction.
 */
package com.brabevel.core.analytics

import com.brabevel.RetrievalState
import com.brabevel.SelectionState
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRSearchAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.events_listeners.SearchEventsListener
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PointrExecutor

internal class AnalyticsManagerImpl(private val cppSharedPtr: CppSharedPtr) : AnalyticsManager, SearchEventsListener {

    companion object {
        //Load all the c++ stuff
        init {
            // Runs once, when the class is first initialised, so the library is loaded before any
            // external function below can be called; without it those calls fail with
            // UnsatisfiedLinkError.
            System.loadLibrary("multiplatform")
        }
    }

    /**
     * Every deferred event block in this class goes through this single executor instance.
     */
    private val executor: PointrExecutor = PointrExecutor("AnalyticsManagerImpl")

    override fun addBannerDismissedEvent(appName: String) {
        executor.runOnBackground {
            addBannerDismissedEvent0(cppSharedPtr, appName)
        }
    }

    override fun addBannerTappedEvent(appName: String) {
        executor.runOnBackground {
            addBannerTappedEvent0(cppSharedPtr, appName)
        }
    }

    override fun addDisplayMapEvent(site: Site) {
        executor.runOnBackground {
            // Site scope only, so the building and level slots carry INVALID_INTEGER and no POI
            // handle is sent.
            addDisplayMapEvent0(cppSharedPtr, site.internalIdentifier, PositioningTypes.INVALID_INTEGER, PositioningTypes.INVALID_INTEGER, null)
        }
    }

    override fun addDisplayMapEvent(building: Building) {
        executor.runOnBackground {
            //No analytics sent if there is no site assigned
            val site = building.site!!
            addDisplayMapEvent0(cppSharedPtr, site.internalIdentifier, building.internalIdentifier, PositioningTypes.INVALID_INTEGER, null)
        }
    }

    override fun addDisplayMapEvent(level: Level) {
        executor.runOnBackground {
            //No analytics sent if there is no site/building assigned
            val building = level.building!!
            val site = building.site!!
            // At level scope the third id is the level's index, not an internal identifier.
            addDisplayMapEvent0(cppSharedPtr, site.internalIdentifier, level.building!!.internalIdentifier, level.index, null)
        }
    }

    override fun addDisplayMapEvent(poi: Poi) {
        executor.runOnBackground {
            //No analytics sent if there is no site/building/level assigned
            val site = poi.location.site!!
            val building = poi.location.building!!
            val level = poi.location.level!!
            // All three location parts are required, and the POI's own native handle is passed so
            // the event is tied to that POI.
            addDisplayMapEvent0(cppSharedPtr, site.internalIdentifier, building.internalIdentifier, level.index, poi.cppSharedPtr)
        }
    }

    override fun addGetDirectionsEvent(error: String?, startLocation: LocationAware?, destinationLocation: LocationAware?, path: Path?) {
        executor.runOnBackground {
            // Null locations or path become null handles through the safe calls, so a failed route
            // can be reported without a path.
            addGetDirectionsEvent0(cppSharedPtr, error, startLocation?.cppSharedPtr, destinationLocation?.cppSharedPtr, path?.cppSharedPtr)
        }
    }

    override fun addMapInteractionEvent(sid: Int?, bid: Int?, level: Int?) {
        executor.runOnBackground {
            // Null ids become INVALID_INTEGER; for example, addMapInteractionEvent(12, null, null)
            // sends (12, INVALID_INTEGER, INVALID_INTEGER).
            addMapInteractionEvent0(cppSharedPtr, sid ?: PositioningTypes.INVALID_INTEGER, bid ?: PositioningTypes.INVALID_INTEGER, level ?: PositioningTypes.INVALID_INTEGER)
        }
    }

    override fun addMarkMyCarEvent(actionStatus: RetrievalState) {
        executor.runOnBackground {
            // The state crosses into native code as its integer type code, not as the object.
            addMarkMyCarEvent0(cppSharedPtr, actionStatus.type)
        }
    }

    override fun addPathSessionFailedToInitialise(error: String?, startLocation: LocationAware?, destinationLocation: LocationAware?) {
        executor.runOnBackground {
            addPathSessionFailedToInitialise0(
                    cppSharedPtr,
                    error,
                    startLocation?.cppSharedPtr,
                    destinationLocation?.cppSharedPtr)
        }
    }

    override fun addPoiInteractionEvent(poi: Poi, action: PTRPoiInteractionEventAction, origin: PTRPoiEventOrigin) {
        executor.runOnBackground {
            // Both action and origin are sent as their integer type codes.
            addPoiInteractionEvent0(cppSharedPtr, poi.cppSharedPtr, action.type, origin.type)
        }
    }

    override fun addQuickAccessEvent(actionStatus: SelectionState, category: String, resultCount: Int) {
        executor.runOnBackground {
            addQuickAccessEvent0(cppSharedPtr, actionStatus.type, category, resultCount)
        }
    }

    override fun addRateExperienceDismissedEvent() {
        // Not wrapped in runOnBackground, so the native call finishes before this method returns,
        // on whatever thread called it.
        addRateExperienceDismissedEvent0(cppSharedPtr)
    }

    override fun addRateExperienceEvent(rating: Int, feedback: String) {
        executor.runOnBackground {
            addRateExperienceEvent0(cppSharedPtr, rating, feedback)
        }
    }

    override fun addRateExperienceShownEvent() {
        // Like the dismissed event, this runs synchronously on the caller's thread.
        addRateExperienceShownEvent0(cppSharedPtr)
    }

    override fun addSDKUseEvent() {
        executor.runOnBackground {
            addSDKUseEvent0(cppSharedPtr)
        }
    }

    override val sessionCount: Int
        get() = getSessionCount0(cppSharedPtr)

    override fun onSearchEventForPoiWithOrigin(action: PTRSearchAction, poiDetailsModel: PoiDetailsModel, origin: PTRPoiEventOrigin) {
        executor.runOnBackground {
            // Only ShowPoiDetail is recorded, and other search actions are dropped.
            // addPoiInteractionEvent schedules its own block, so this event passes through the
            // executor twice.
            if (action == PTRSearchAction.ShowPoiDetail) {
                addPoiInteractionEvent(poiDetailsModel.poi, PTRPoiInteractionEventAction.Selected, origin)
            }
        }
    }

    /**
     * The JNI symbol each native function must export comes from the package, class and function
     * names, so renaming or moving any of them breaks the binding.
     */
    private external fun addBannerDismissedEvent0(cppSharedPtr: CppSharedPtr, appName: String)

    private external fun addBannerTappedEvent0(cppSharedPtr: CppSharedPtr, appName: String)

    /**
     * poi is null for the site, building and level overloads and set only by the POI overload.
     */
    private external fun addDisplayMapEvent0(cppSharedPtr: CppSharedPtr, sid: Int, bid: Int, level: Int, poi: CppSharedPtr?)

    private external fun addGetDirectionsEvent0(cppSharedPtr: CppSharedPtr, error: String?, startPoi: CppSharedPtr?, destinationPoi: CppSharedPtr?, path: CppSharedPtr?)

    private external fun addMapInteractionEvent0(cppSharedPtr: CppSharedPtr, sid: Int, bid: Int, level: Int)

    private external fun addMarkMyCarEvent0(cppSharedPtr: CppSharedPtr, actionStatus: Int)

    private external fun addPathSessionFailedToInitialise0(
        cppSharedPtr: CppSharedPtr,
        error: String?,
        startLocation: CppSharedPtr?,
        destinationLocation: CppSharedPtr?)

    private external fun addPoiInteractionEvent0(cppSharedPtr: CppSharedPtr, poi: CppSharedPtr, action: Int, origin: Int)

    private external fun addQuickAccessEvent0(cppSharedPtr: CppSharedPtr, actionStatus: Int, category: String, resultCount: Int)

    private external fun addRateExperienceDismissedEvent0(cppSharedPtr: CppSharedPtr)

    private external fun addRateExperienceEvent0(cppSharedPtr: CppSharedPtr, rating: Int, feedback: String)

    private external fun addRateExperienceShownEvent0(cppSharedPtr: CppSharedPtr)

    //SDK Use
    private external fun addSDKUseEvent0(cppSharedPtr: CppSharedPtr)

    /**
     * Backs the sessionCount getter.
     */
    private external fun getSessionCount0(cppSharedPtr: CppSharedPtr): Int
}
