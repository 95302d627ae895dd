/*
 * Holds either map data or a DataSourceError; Nothing in each case lets it fit any Result with
 * compatible types.
 */
package com.pritelor.pointr.domain.util

import com.pritelor.pointr.domain.model.MapDataSourceDTO

sealed interface Result<out D : MapDataSourceDTO, out E : DataSourceError> {
    data class Success<out D : MapDataSourceDTO>(val data: D) : Result<D, Nothing>
    data class Error<out E : DataSourceError>(val error: E) : Result<Nothing, E>
}
