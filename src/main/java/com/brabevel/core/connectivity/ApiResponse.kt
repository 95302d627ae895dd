/*
 * Builds a native response object through JNI, either a success holding a body or a failure
 * holding error text, and exposes its shared pointer for return to native code.
 */
package com.brabevel.core.connectivity

import com.brabevel.core.util.CppSharedPtr

/**
 * API network wrapper
 */
internal class ApiResponse {

    private external fun createFailure0(error: String, debugError: String, statusCode: Int): CppSharedPtr
    private external fun createSuccess0(body: String, statusCode: Int): CppSharedPtr

    private val cppResponse: CppSharedPtr

    constructor(body: String, statusCode: Int = 0) {
        cppResponse = createSuccess0(body, statusCode)
    }

    /**
     * Both constructors start with a String, so callers reach this one by naming `error` or by
     * passing three arguments.
     */
    constructor(error: String, debugError: String = "", statusCode: Int = -1) {
        cppResponse = createFailure0(error, debugError, statusCode)
    }

    fun getCppSharedPtr(): CppSharedPtr {
        return cppResponse
    }

    companion object {
        /**
         * Loads the native library before any external function can run.
         */
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
