package com.pritelor.feature.exchangesuccess

/**
 * The exchange waiting to be shown on the exchange success screen: the serial of the contact a
 * connection was just made with, kept until the screen loads it.
 */
object ExchangeSuccessNavigationManager {
    @Volatile
    var pendingContactSerial: String? = null
        private set

    fun show(contactSerial: String) {
        pendingContactSerial = contactSerial
    }

    fun clear() {
        pendingContactSerial = null
    }
}
