/*
 * Groups the text and accessibility strings that the scanner screen shows into one immutable
 * value, so a caller can override only some of them.
 */
package com.pritelor.feature.scanner.view

data class ScannerSemantics(
    val scannerTitle: String = "",
    val successMessage: String = "",
    val alreadyApprovedMessage: String = "",
    val pendingApprovalMessage: String = "",
    val viewDetailsButton: String = "",
    val displayBadgeButton: String = "",
    val qrValidationErrorMessage: String = "",
    val closeButtonAccessibility: String = "",
)
