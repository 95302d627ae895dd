/*
 * Holds one generic error message that can be reassigned, with an English default.
 */
package com.pritelor.mediastream.feature.view.model

data class DetailsSemantics(
    var genericErrorText: String = "Unexpected error, please try again."
)
