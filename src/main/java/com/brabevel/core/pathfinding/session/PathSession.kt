package com.brabevel.core.pathfinding.session

import android.util.ArrayMap
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.model.LiveDirectionMessageType
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.internal.orElse

/**
 * This class manages the lifecycle of a smart navigation. After the path is calculated(confirmed)
 * this class is responsible to live-calculate better routes by considering the current position
 * of the user.
 */
class PathSession(
	private val cppRef: CppSharedPtr
) {

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }

    /**
     * Maps each Kotlin listener to the native handle returned on registration; removeListener0
     * needs that handle.
     */
    private val listeners = ArrayMap<PathSessionListener, CppSharedPtr>()

    /**
     * Set once at construction from the native destination; later destination changes don't update
     * it.
     */
    var destinationMarker: PTRMapViewMarker? = destination as? PTRMapViewMarker

    private external fun addListener0(cppObject: CppSharedPtr, pathSessionListener: PathSessionListener): CppSharedPtr
    private external fun abort0(cppObject: CppSharedPtr)
    private external fun getCurrentPath0(cppObject: CppSharedPtr): Path?
    private external fun getDestination0(cppObject: CppSharedPtr): LocationAware
    private external fun getFailureMessage0(cppObject: CppSharedPtr): String?
    private external fun getLiveDirection0(cppSharedPtr: CppSharedPtr): LiveDirection
    private external fun getSource0(cppObject: CppSharedPtr): LocationAware
    private external fun getState0(cppObject: CppSharedPtr): Int
    private external fun removeListener0(cppObject: CppSharedPtr, wrappedListener: CppSharedPtr)

    val source: LocationAware
        get() = getSource0(cppRef)

    /**
     * The current state of this path session.
     */
    val state: PathSessionState
        get() = PathSessionState.getStateFromOrdinal(getState0(cppRef))

    val destination: LocationAware
        get() = getDestination0(cppRef)

    /**
     * The live calculated [Path] object describes the starting point, destination and the path
     * that is currently used to route the user.
     * @see Path
     */
    val currentPath: Path?
        get() = getCurrentPath0(cppRef) orElse {
            // A missing path is logged and reported as null rather than thrown.
            Plog.w("Current path does not exist")
            null
        }

    val failureMessage: String?
        get() = getFailureMessage0(cppRef).let {
            // An empty native message is reported as null, so callers check only for null.
            it?.takeIf { it.isNotEmpty() }
        }

    /**
     * The object which indicates directive instructions (turn-by-turn) for the user
     */
    val liveDirection: LiveDirection
        get() = getLiveDirection0(cppRef)

    fun abort() = abort0(cppRef)

    /**
     * Reads liveDirection twice, so each check may see a different native result.
     */
    val isLevelChange: Boolean get() = liveDirection.messageType == LiveDirectionMessageType.DownwardTransition
        || liveDirection.messageType == LiveDirectionMessageType.UpwardTransition

    /**
     * Synchronized with removeListener so the map and native registrations stay in step.
     */
    @Synchronized
    fun addListener(listener: PathSessionListener) {
        // A listener is registered natively at most once; repeat adds are ignored.
        if (!listeners.containsKey(listener)) {
            listeners[listener] = addListener0(cppRef, listener)
        }
    }

    @Synchronized
    fun removeListener(listener: PathSessionListener) {
        // Native removal happens only for listeners this session registered.
        listeners.remove(listener)?.let {
            removeListener0(cppRef, it)
        }
    }
}
