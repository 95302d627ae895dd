/*
 * Wraps a native location held through a CppSharedPtr and reads its x, y and z coordinates through
 * JNI calls into the multiplatform library. Each coordinate is fetched once and cached, so
 * equality, hashing and toString all use the first values read.
 */
package com.brabevel.core.positioning.model

import com.brabevel.core.util.CppSharedPtr

open class ARLocation internal constructor(@JvmField internal val cppPtr: CppSharedPtr) {
    companion object {
        /**
         * Runs during class initialization, so the library is loaded before any external call
         * below.
         */
        init {
            System.loadLibrary("multiplatform")
        }
    }

    open val x: Float by lazy {
        getX0(cppPtr)
    }

    open val y: Float by lazy {
        getY0(cppPtr)
    }

    open val z: Float by lazy {
        getZ0(cppPtr)
    }

    /**
     * Not cached: asks native code again on every call.
     */
    open fun isValid(): Boolean {
        return isValid0(cppPtr)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ARLocation) {
            return false
        }

        return x == other.x && y == other.y && z == other.z
    }

    // Zero (including -0.0) hashes to 0 so that equal locations share a hash code
    override fun hashCode(): Int {
        var result = if (x == 0f) 0 else x.toBits()
        result = 31 * result + (if (y == 0f) 0 else y.toBits())
        return result
    }

    override fun toString(): String {
        return "($x, $y, $z)"
    }

    private external fun isValid0(cppSharedPtr: CppSharedPtr): Boolean

    private external fun getX0(cppSharedPtr: CppSharedPtr): Float

    private external fun getY0(cppSharedPtr: CppSharedPtr): Float

    private external fun getZ0(cppSharedPtr: CppSharedPtr): Float
}
