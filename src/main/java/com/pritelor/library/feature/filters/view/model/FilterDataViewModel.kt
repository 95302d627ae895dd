package com.pritelor.library.feature.filters.view.model

import com.pritelor.library.feature.filters.api.domain.Filterable

/**
 * A view model to represent filter data used to render the views.
 */
public data class FilterDataViewModel(
  val filters: List<FilterViewModel>,
  val maxCount: Int,
  val currentCount: Int,
  val countList: List<Filterable>
)
