/*
 * Supplies the texts of the registration alerts, each through its own getter: the clash-lock alert
 * with its title, message and button, the clash-with-mandatory message, the drop-and-swap
 * confirmation in single and multiple forms, and the confirmation to unregister.
 */
package com.pritelor.registration.feature.semantics

/**
 * Texts of the registration alerts.
 */
interface RegistrationSemantics {

    fun conflictLockAlertTitle(): String

    fun conflictLockAlertMessage(): String

    fun conflictLockAlertConfirmButton(): String

    fun conflictMandatoryAlertMessage(): String

    fun dropswapConfirmationAlertTitle(): String

    fun dropswapConfirmationAlertMessage(): String

    fun dropswapMultiConfirmationAlertMessage(): String

    fun dropswapConfirmationAlertConfirmButton(): String

    fun dropswapConfirmationAlertCancelButton(): String

    fun unregisterConfirmationTitle(): String

    fun unregisterConfirmationMessage(): String

    fun unregisterConfirmationConfirmButton(): String

    fun unregisterConfirmationCancelButton(): String
}
