package com.pritelor.feature.scanner.intent

import com.pritelor.model.AuthState

/**
 * What the scanner screen asks of its view model.
 */
sealed class ScannerViewIntent {
    data object Reset : ScannerViewIntent()

    data class AuthChange(val state: AuthState) : ScannerViewIntent()

    data class ScanQRCode(val qrValue: String) : ScannerViewIntent()
}
