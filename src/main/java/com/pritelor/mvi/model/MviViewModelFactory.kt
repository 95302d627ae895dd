package com.pritelor.mvi.model

import androidx.lifecycle.ViewModelProvider

/**
 * Makes the view model of an MVI screen.
 */
abstract class MviViewModelFactory : ViewModelProvider.Factory
