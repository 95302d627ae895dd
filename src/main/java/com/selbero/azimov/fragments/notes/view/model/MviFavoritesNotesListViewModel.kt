/*
 * Turns list intents into state: a load intent queries the user database on an IO thread, a
 * position intent records the scroll position, and both end in apply, which reduces the change
 * onto the current state under a lock.
 */
package com.selbero.azimov.fragments.notes.view.model

import com.pritelor.mvi.view.MviViewModel
import com.selbero.azimov.fragments.notes.view.intent.FavoritesNotesListIntent
import com.selbero.azimov.fragments.notes.view.state.GenericListViewState
import com.selbero.azimov.fragments.notes.view.state.PartialGenericListViewState
import com.selbero.azimov.model.userData.UserData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The notes list: the active notes of the user database's notes table, of the asked types.
 */
open class MviFavoritesNotesListViewModel : MviViewModel<FavoritesNotesListIntent, GenericListViewState>(GenericListViewState()) {

    /**
     * A failed load publishes an empty list rather than an error, and load results arrive on the
     * IO thread, not the caller's.
     */
    override fun onIntent(intent: FavoritesNotesListIntent) {
        when (intent) {
            is FavoritesNotesListIntent.LoadNotes ->
                Single.fromCallable { PartialGenericListViewState.Items(loadNotes(intent.types, intent.table)) }
                    .subscribeOn(Schedulers.io())
                    .subscribe({ apply(it) }, { apply(PartialGenericListViewState.Items(emptyList())) })
            is FavoritesNotesListIntent.UpdateListPosition -> apply(PartialGenericListViewState.Position(intent.position))
        }
    }

    private fun apply(change: PartialGenericListViewState) {
        // The lock keeps the read and the push together, so a finishing load and a position update
        // can't both reduce the same old state and lose one change.
        synchronized(this) { stateSubject.onNext(change.reduce(stateSubject.value ?: GenericListViewState())) }
    }

    private fun loadNotes(types: List<String>, table: String): List<GenericViewModel> {
        val db = UserData.getInstance().getdb() ?: return emptyList()
        val name = table.ifEmpty { NOTES_TABLE }
        val where = StringBuilder("active = 1")
        // Types [a, b] give "active = 1 AND type IN (?,?)", bound from types in order; with no
        // types every active row matches.
        if (types.isNotEmpty()) where.append(" AND type IN (").append(types.joinToString(",") { "?" }).append(")")
        val notes = mutableListOf<GenericViewModel>()
        db.query(name, arrayOf("serial", "type", "note"), where.toString(), types.toTypedArray(), null, null, "timestamp DESC").use { c ->
            while (c.moveToNext()) notes.add(NoteViewModel(c.getLong(0), c.getString(1) ?: "", c.getString(2) ?: ""))
        }
        return notes
    }

    companion object {
        private const val NOTES_TABLE = "NoteFavorites"
    }
}
