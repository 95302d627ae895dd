/*
 * Creates the age gate's use cases once and returns the same instances on every call.
 */
package com.pritelor.ageverification

import android.content.Context

/**
 * The app's age gate.
 */
class DefaultAgeVerificationComponent(private val context: Context) : AgeVerificationComponent {
    private val navBlockUseCase = AgeVerificationNavBlockUseCase()
    /**
     * The check reads the blocked flag through this same instance.
     */
    private val checkUseCase = AgeVerificationCheckUseCase(navBlockUseCase)

    override fun getAgeVerificationCheckUseCase(): AgeVerificationCheckUseCase = checkUseCase

    override fun getNavigationBlockingUseCase(): AgeVerificationNavBlockUseCase = navBlockUseCase
}
