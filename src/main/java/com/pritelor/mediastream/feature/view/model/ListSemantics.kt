/*
 * Holds the texts shown when a list is empty, unavailable or failed.
 */
package com.pritelor.mediastream.feature.view.model

data class ListSemantics(
    val emptyMessage: String = "No Items",
    val unavailableMessage: String = "Unavailable",
    val errorMessage: String = "Error",
)
