package com.selbero.azimov.fragments.notes.view

import androidx.lifecycle.ViewModel
import com.pritelor.screen.ScreenComponent

/**
 * The notes screen; the view model its factory makes is set by the product.
 */
interface NotesScreenComponent : ScreenComponent {
    var notesViewModel: () -> ViewModel

    val notesViewModelFactory: MviNotesViewModelFactory
}
