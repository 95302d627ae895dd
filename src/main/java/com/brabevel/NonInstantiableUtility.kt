package com.brabevel

import kotlin.jvm.internal.DefaultConstructorMarker

// Holds no state; instances are created only through the marker constructor.
class NonInstantiableUtility private constructor() {
    /**
     * Accepts null, since the marker carries no data and only picks this constructor.
     */
    constructor(marker: DefaultConstructorMarker?) : this()
}
