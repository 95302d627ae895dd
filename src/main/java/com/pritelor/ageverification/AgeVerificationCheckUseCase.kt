package com.pritelor.ageverification

import java.util.function.Consumer

/**
 * Answers whether the user may enter the app: not once a verification has failed (navigation is
 * then blocked), else yes.
 */
class AgeVerificationCheckUseCase(private val navBlockUseCase: AgeVerificationNavBlockUseCase) {
    fun accessAllowed(callback: Consumer<Boolean>) {
        callback.accept(!navBlockUseCase.navBlocked)
    }
}
