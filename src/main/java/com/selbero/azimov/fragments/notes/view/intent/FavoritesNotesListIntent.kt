package com.selbero.azimov.fragments.notes.view.intent

/**
 * What the notes list asks of its view model.
 */
sealed class FavoritesNotesListIntent {
    /** Load the notes of [types] from [table]. */
    data class LoadNotes(val types: List<String>, val table: String) : FavoritesNotesListIntent()

    /** Remember the list's scroll position (null forgets it). */
    data class UpdateListPosition(val position: Int?) : FavoritesNotesListIntent()
}
