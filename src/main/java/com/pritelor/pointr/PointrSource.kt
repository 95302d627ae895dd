/*
 * Holds one process-wide Pointr instance, fetched lazily once and reported as null until
 * initializePointr has run.
 */
package com.pritelor.pointr

import com.brabevel.core.management.Pointr

object PointrSource {

    private var hasBeenInitialized: Boolean = false

    fun initializePointr() {
        pointrReference
        hasBeenInitialized = true
    }

    private val pointrReference: Pointr? by lazy {
        Pointr.getPointr()
    }

    val pointr: Pointr?
        get() = if (hasBeenInitialized) pointrReference else null
}
