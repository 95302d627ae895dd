/*
 * Implements PerformanceManager by forwarding every call to a native counterpart. It keeps a map
 * from each registered listener to the native handle returned at registration, so that removal can
 * hand the same handle back to native code.
 */
package com.brabevel.core.performance

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.CppSharedPtr

internal class PerformanceManagerImpl : PerformanceManager {


    /**
     * Loads the library when the class is initialized, before any instance can make an external
     * call.
     */
    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }

    /**
     * Holds one native handle per listener; keys are matched by the listener's equals and
     * hashCode.
     */
    private val listenerPointers = mutableMapOf<PTRListener, CppSharedPtr>()

    // <editor-fold desc="Helpers">
    private external fun beginMeasurement0(measurementParams: PerformanceMeasurementParams)

    private external fun endMeasurement0(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult?

    private external fun getMeasurement0(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult

    private external fun setLogsEnabled0(isEnabled: Boolean)

    private external fun clear0()

    private external fun dumpResults0(fileName: String)

    external fun addListener0(listener: PerformanceManager.Listener): CppSharedPtr

    external fun removeListener0(listenerWrapper: CppSharedPtr)
    // </editor-fold>

    //<editor-fold desc="PerformanceManager">
    override fun beginMeasurement(measurementParams: PerformanceMeasurementParams) {
        beginMeasurement0(measurementParams)
    }

    override fun endMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult? {
        return endMeasurement0(measurementParams)
    }

    override fun getMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult? {
        // The native getter is declared non-null, but this override exposes it as nullable.
        return getMeasurement0(measurementParams)
    }

    override fun setLogsEnabled(isEnabled: Boolean) {
        setLogsEnabled0(isEnabled)
    }

    override fun clear() {
        clear0()
    }

    override fun dumpResults(filename: String) {
        dumpResults0(filename)
    }
    //</editor-fold>

    override fun addListener(listener: PerformanceManager.Listener) {
        // Registers natively first; the returned handle is what removeListener0 later needs.
        val notifier = addListener0(listener)
        // Adding the same listener twice replaces the stored handle, and the older native
        // handle is released.
        listenerPointers.put(listener, notifier)?.let { removeListener0(it) }
    }

    override fun removeListener(listener: PerformanceManager.Listener) {
        // An unregistered listener is a no-op; the native handle is released before the map entry
        // is dropped.
        listenerPointers[listener]?.let {
            removeListener0(it)
            listenerPointers.remove(listener)
        }
    }
}
