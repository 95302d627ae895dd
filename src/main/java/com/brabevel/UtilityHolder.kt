/*
 * Private constructor blocks instances; only its empty companion object is reachable.
 */
package com.brabevel

class UtilityHolder private constructor() {
    companion object
}
