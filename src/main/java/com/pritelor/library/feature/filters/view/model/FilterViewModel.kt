package com.pritelor.library.feature.filters.view.model

import com.pritelor.library.feature.filters.types.FilterType

/**
 * A view model to represent filter data used to render the views.
 */
public data class FilterViewModel(
  val title: String,
  val type: FilterType,
  val name: String,
  val source: Any,
  val currentValue: Any,
  val valueUpdated: Boolean = false,
  val state: Any? = null
)
