package com.pritelor.filters.presentation.model

/**
 * The value of a toggle category: its category [id] is selected while [checked].
 */
data class ToggleFilterValue(
    val id: String,
    val checked: Boolean,
)
