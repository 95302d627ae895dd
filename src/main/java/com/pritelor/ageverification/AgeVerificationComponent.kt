package com.pritelor.ageverification

import com.pritelor.core.AppComponent

/**
 * The age gate of the app's start: whether this user may enter, and whether navigation is
 * blocked after a failed verification.
 */
interface AgeVerificationComponent : AppComponent {
    fun getAgeVerificationCheckUseCase(): AgeVerificationCheckUseCase

    fun getNavigationBlockingUseCase(): AgeVerificationNavBlockUseCase
}
