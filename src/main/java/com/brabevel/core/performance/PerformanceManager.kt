/*
 * Declares a contract for timing named processes: a caller starts a measurement with a params
 * object, ends it to get a possibly null result, can read it back, toggle logging, clear stored
 * data or dump results to a file. Listeners registered through the Advertiser base are notified
 * with the params and result when a measurement ends. The companion exposes measurement key
 * strings that are all fetched from native code during companion initialization. The native
 * library is loaded by a private property declared ahead of those keys, because Kotlin initializes
 * companion properties in declaration order.
 */
package com.brabevel.core.performance

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser

interface PerformanceManager : Advertiser<PerformanceManager.Listener> {

    /**
     * Starts timing for the process the params describe; endMeasurement and getMeasurement also
     * take params to identify which measurement to close or read.
     */
    fun beginMeasurement(measurementParams: PerformanceMeasurementParams)

    /**
     * The result is nullable, so callers must handle a null return.
     */
    fun endMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult?

    fun getMeasurement(measurementParams: PerformanceMeasurementParams): PerformanceMeasurementResult?

    fun setLogsEnabled(isEnabled: Boolean)

    fun clear()

    fun dumpResults(filename: String)

    /**
     * Callback for finished measurements; its result argument may be null, matching what
     * endMeasurement can return.
     */
    interface Listener : PTRListener {
        fun onPerformanceManagerMeasurementEnd(
            measurementParams: PerformanceMeasurementParams,
            measurementResult: PerformanceMeasurementResult?
        )
    }

    /**
     * Every key below comes from a native call, so nothing may be placed above begin that needs
     * the library.
     */
    companion object {
        /**
         * Declared before the keys, so the native library is loaded before their native calls.
         */
        private val begin = begin()

        /**
         * Each key is computed once, when the companion is first initialized, and is then a plain
         * cached string.
         */
        val MEASUREMENT_KEY_DATA_MANAGEMENT: String = getMeasurementKeyDataManagement()
        val MEASUREMENT_KEY_DATA_DOWNLOAD: String = getMeasurementKeyDataDownload()
        val MEASUREMENT_KEY_DATA_PROCESS: String = getMeasurementKeyDataProcess()
        val MEASUREMENT_DATA_MANAGER_READY: String = getMeasurementKeyDataManagerReady()
        val MEASUREMENT_KEY_DATA_MANAGEMENT_TYPE: String = getMeasurementKeyDataManagementType()
        val MEASUREMENT_KEY_POINTR_CONSTRUCTION: String = getMeasurementKeyPointrConstruction()
        val MEASUREMENT_KEY_POINTR_START: String = getMeasurementKeyPointrStart()
        val MEASUREMENT_KEY_POINTR_STOP: String = getMeasurementKeyPointrStop()
        val MEASUREMENT_KEY_PATHMANAGER_CREATE_PATHFINDER: String =
            getMeasurementKeyPathManagerCreatePathfinder()
        val MEASUREMENT_KEY_PATHMANAGER_UPDATE_CONTENT: String =
            getMeasurementKeyPathManagerUpdateContent()
        val MEASUREMENT_KEY_PATHMANAGER_READY: String = getMeasurementKeyPathManagerReady()
        val MEASUREMENT_KEY_POI_LOADING: String = getMeasurementKeyPoiLoading()
        val MEASUREMENT_KEY_POI_SEARCH: String = getMeasurementKeyPoiSearch()
        val MEASUREMENT_AUTHENTICATE_DEVICE: String = getMeasurementAuthenticateDevice()

        /**
         * Returns true only so the call can initialize a property; loading the library is the
         * effect that matters, and repeated loads of the same library name are ignored by the JVM.
         */
        private fun begin() = true.apply {
            System.loadLibrary("multiplatform")
        }


        /**
         * Each key follows one pattern: a private native getter with a 0 suffix and a public
         * wrapper that forwards to it. Calling a wrapper goes to native every time, unlike the
         * cached vals above.
         */
        private external fun getMeasurementKeyDataManagerReady0(): String
        fun getMeasurementKeyDataManagerReady(): String = getMeasurementKeyDataManagerReady0()

        private external fun getMeasurementKeyDataManagement0(): String
        fun getMeasurementKeyDataManagement(): String = getMeasurementKeyDataManagement0()

        private external fun getMeasurementKeyDataDownload0(): String
        fun getMeasurementKeyDataDownload(): String = getMeasurementKeyDataDownload0()

        private external fun getMeasurementKeyDataProcess0(): String
        fun getMeasurementKeyDataProcess(): String = getMeasurementKeyDataProcess0()

        private external fun getMeasurementKeyDataManagementType0(): String
        fun getMeasurementKeyDataManagementType(): String = getMeasurementKeyDataManagementType0()

        private external fun getMeasurementKeyPointrConstruction0(): String
        fun getMeasurementKeyPointrConstruction(): String = getMeasurementKeyPointrConstruction0()

        private external fun getMeasurementKeyPointrStart0(): String
        fun getMeasurementKeyPointrStart(): String = getMeasurementKeyPointrStart0()

        private external fun getMeasurementKeyPointrStop0(): String
        fun getMeasurementKeyPointrStop(): String = getMeasurementKeyPointrStop0()

        private external fun getMeasurementKeyPathManagerCreatePathfinder0(): String
        fun getMeasurementKeyPathManagerCreatePathfinder(): String =
            getMeasurementKeyPathManagerCreatePathfinder0()

        private external fun getMeasurementKeyPathManagerUpdateContent0(): String
        fun getMeasurementKeyPathManagerUpdateContent(): String =
            getMeasurementKeyPathManagerUpdateContent0()

        private external fun getMeasurementKeyPathManagerReady0(): String
        fun getMeasurementKeyPathManagerReady(): String = getMeasurementKeyPathManagerReady0()

        private external fun getMeasurementKeyPoiLoading0(): String
        fun getMeasurementKeyPoiLoading(): String = getMeasurementKeyPoiLoading0()

        private external fun getMeasurementKeyPoiSearch0(): String
        fun getMeasurementKeyPoiSearch(): String = getMeasurementKeyPoiSearch0()

        private external fun getMeasurementAuthenticateDevice0(): String
        fun getMeasurementAuthenticateDevice(): String = getMeasurementAuthenticateDevice0()
    }
}
