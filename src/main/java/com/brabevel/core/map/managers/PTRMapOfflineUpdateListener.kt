/*
 * Reports offline update progress as a percentage, or an error text.
 */
package com.brabevel.core.map.managers

internal interface PTRMapOfflineUpdateListener {
    fun onProgress(percent: Double)
    fun onError(error: String)
}
