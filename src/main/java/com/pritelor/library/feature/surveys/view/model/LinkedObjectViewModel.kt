/*
 * Value-compared pair of a type string and an id string.
 */
package com.pritelor.library.feature.surveys.view.model

data class LinkedObjectViewModel(
    val type: String,
    val id: String,
)
