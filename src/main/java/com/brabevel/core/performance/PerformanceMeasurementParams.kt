/*
 * Wraps a native measurement-parameters object reached through a shared pointer. Each of the six
 * fields is read from native code only on first access and cached by lazy. The companion loads the
 * library and declares a native factory that takes all six fields.
 */
package com.brabevel.core.performance

import com.brabevel.core.management.models.DataType
import com.brabevel.core.util.CppSharedPtr

open class PerformanceMeasurementParams(@JvmField val cppSharedPtr: CppSharedPtr) {
    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @JvmStatic
        private external fun createPerformanceMeasurementParams0(
            processName: String,
            siteId: Int,
            buildingId: Int,
            dataType: DataType,
            isOnline: Boolean,
            stringData: String
        ): CppSharedPtr
    }

    /**
     * The properties are open, so a subclass can override them; the base versions make a native
     * read only on first access and then return the cached value.
     */
    open val processName: String by lazy { getProcessName0(cppSharedPtr) }
    open val siteId: Int by lazy { getSiteId0(cppSharedPtr) }
    open val buildingId: Int by lazy { getBuildingId0(cppSharedPtr) }
    open val dataType: DataType by lazy { getDataType0(cppSharedPtr) }
    open val isOnline: Boolean by lazy { getIsOnline0(cppSharedPtr) }
    open val stringData: String by lazy { getStringData0(cppSharedPtr) }

    private external fun getProcessName0(cppSharedPtr: CppSharedPtr): String
    private external fun getSiteId0(cppSharedPtr: CppSharedPtr): Int
    private external fun getBuildingId0(cppSharedPtr: CppSharedPtr): Int
    private external fun getDataType0(cppSharedPtr: CppSharedPtr): DataType
    private external fun getIsOnline0(cppSharedPtr: CppSharedPtr): Boolean
    private external fun getStringData0(cppSharedPtr: CppSharedPtr): String

    /**
     * Reading every field here forces all six lazy native reads the first time the object is
     * printed.
     */
    override fun toString(): String {
        return "Process: $processName - siteId: $siteId - buildingId: $buildingId - dataType: $dataType - isOnline: $isOnline - stringData: $stringData"
    }
}
