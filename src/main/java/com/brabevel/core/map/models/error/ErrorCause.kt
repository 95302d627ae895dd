/*
 * Finds the first ErrorCause whose errorCode matches, or null if none.
 */
package com.brabevel.core.map.models.error

fun findCauseByCode(theId : Int): ErrorCause? {
    for (i in ErrorCause.values()) {
        if (i.errorCode == theId) {
            return i
        }
    }
    return null
}
