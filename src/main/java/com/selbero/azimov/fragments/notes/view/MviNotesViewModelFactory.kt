/*
 * Lets ViewModelProvider build notes view models from a supplied lambda. create invokes the lambda
 * for whatever class is requested and throws IllegalArgumentException when the cast yields null.
 */
package com.selbero.azimov.fragments.notes.view

import androidx.lifecycle.ViewModel
import com.pritelor.mvi.model.MviViewModelFactory

/**
 * The view model provider for the notes model
 */
open class MviNotesViewModelFactory(
        private val notesViewModel: () -> ViewModel
) : MviViewModelFactory() {

    override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
        return notesViewModel.invoke() as? T
                ?: throw IllegalArgumentException("Unknown ViewModel $modelClass")
    }
}
