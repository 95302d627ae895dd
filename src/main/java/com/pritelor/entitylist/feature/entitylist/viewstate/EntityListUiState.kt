package com.pritelor.entitylist.feature.entitylist.viewstate

import com.pritelor.entitylist.feature.model.EntityList

/**
 * What the entity list screen shows: a spinner before and while loading, a message when the list
 * is empty or could not be read, else the list of the entity type.
 */
sealed interface EntityListUiState {
    data object Uninitialized : EntityListUiState

    data object Loading : EntityListUiState

    data object Empty : EntityListUiState

    data class Error(val throwable: Throwable? = null) : EntityListUiState

    data class Success(
        val entityType: String,
        val entityList: EntityList,
        val hasActiveFilters: Boolean = false,
    ) : EntityListUiState
}
