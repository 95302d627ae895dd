/*
 * Holds one building option in a search filter; isSelected is a var and can change in place.
 */
package com.brabevel.core.map.viewmodels.search

data class BuildingFilterViewModel(
    val id: Int?,
    val name: String,
    val isUserPositionBuilding: Boolean,
    var isSelected: Boolean
)
