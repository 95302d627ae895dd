package com.selbero.azimov.fragments.notes.view.model

/**
 * A note row: the object it is on (type and serial) and its text.
 */
data class NoteViewModel(val serial: Long, val type: String, val text: String) : GenericViewModel {
    override fun toString(): String = text
}
