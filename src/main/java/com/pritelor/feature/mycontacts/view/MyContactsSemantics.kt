/*
 * Bundles fourteen read-only string fields, each defaulting to empty, into one value compared by
 * content.
 */
package com.pritelor.feature.mycontacts.view

/**
 * Every parameter has a default, so a caller can construct this with no arguments, then set single
 * fields by name or through copy while the others keep their values.
 */
data class MyContactsSemantics(
    val preconfigurationText: String = "",
    val preconfigurationButton: String = "",
    val ownContactItemSubtitle: String = "",
    val allContactsTabText: String = "",
    val pendingContactsTabText: String = "",
    val emptyText: String = "",
    val pendingEmptyText: String = "",
    val pendingAcceptButton: String = "",
    val pendingDeclineButton: String = "",
    val displayBadgeButton: String = "",
    val scanBadgeButton: String = "",
    val scannerPermissionAlertTitle: String = "",
    val scannerPermissionAlertActionText: String = "",
    val scannerPermissionAlertCancelText: String = "",
)
