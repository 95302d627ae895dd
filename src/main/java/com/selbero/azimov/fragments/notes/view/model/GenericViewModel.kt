package com.selbero.azimov.fragments.notes.view.model

/**
 * A row of a generic (MVI) list.
 */
interface GenericViewModel {
    /** What identifies the row in its list (the row itself, unless the row says). */
    val id: Any get() = this
}
