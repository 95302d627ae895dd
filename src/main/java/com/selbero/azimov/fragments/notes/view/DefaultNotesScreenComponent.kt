/*
 * Describes the notes screen to the product: its route, a new list fragment, the standard menu
 * item and a factory for its view model. init() must run before notesViewModelFactory is first
 * read, because the lazy factory reads the lateinit notesViewModel lambda.
 */
package com.selbero.azimov.fragments.notes.view

import android.content.Context
import androidx.lifecycle.ViewModel
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.selbero.azimov.fragments.notes.view.model.MviFavoritesNotesListViewModel

open class DefaultNotesScreenComponent(
    private val product: Product,
    private val context: Context
) : NotesScreenComponent {
    override val path: String get() {
        return PATH
    }

    /**
     * Each read constructs a new fragment instance, so callers get a fresh fragment every time.
     */
    override val fragment: FavoritesNotesListFragmentMvi get() {
        return FavoritesNotesListFragmentMvi()
    }

    override val menuItem: StandardMenuItemVH.Companion get() {
        return StandardMenuItemVH.Companion
    }

    protected fun getProduct() = product

    protected fun getContext() = context

    override fun init() {
        // Each call of this lambda builds a new MviFavoritesNotesListViewModel.
        notesViewModel = { MviFavoritesNotesListViewModel() }
    }

    override lateinit var notesViewModel: () -> ViewModel

    /**
     * The view model factory
     */
    override val notesViewModelFactory: MviNotesViewModelFactory by lazy {
        // The lambda is captured on first access, so assigning notesViewModel again afterwards
        // does not change this factory.
        MviNotesViewModelFactory(notesViewModel)
    }

    companion object {
        /**
         * Path
         */
        const val PATH = "/notes_tabs"
    }
}
