/*
 * Models the scanner screen's states as a closed set, so a `when` over them is exhaustive.
 */
package com.pritelor.feature.scanner.view

sealed interface ScannerUiState {
    data object WaitingForBadge : ScannerUiState
    data object Loading : ScannerUiState
    data object ContactNotConfigured : ScannerUiState
    /**
     * Both fields are nullable, so either one may be absent.
     */
    data class BadgeScanned(val errorStatus: ScannerStatus?, val serial: String?) : ScannerUiState
}
