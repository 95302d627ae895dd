/*
 * Empty class that outside code can construct only by passing a marker argument.
 */
package com.brabevel

import kotlin.jvm.internal.DefaultConstructorMarker

class UtilsHolder private constructor() {
    constructor(marker: DefaultConstructorMarker?) : this()
}
