/*
 * Lists the distinct results that a badge scan can end in.
 */
package com.pritelor.feature.scanner.view

enum class ScannerStatus {
    ALREADY_APPROVED,
    PENDING_APPROVAL,
    SCANNED_OWN_BADGE,
    INVALID_CODE,
}
