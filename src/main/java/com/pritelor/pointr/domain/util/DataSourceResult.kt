/*
 * Helpers for Result: map transforms a Success payload and passes any Error through unchanged,
 * while asEmptyResult drops the payload, replacing it with MapDataSourceDTO.Nothing.
 */
package com.pritelor.pointr.domain.util

import com.pritelor.pointr.domain.model.MapDataSourceDTO

inline fun <T : MapDataSourceDTO, E : DataSourceError, R : MapDataSourceDTO> Result<T, E>.map(map: (T) -> R): Result<R, E> {
    return when(this) {
        is Result.Error -> Result.Error(error)
        is Result.Success -> Result.Success(map(data))
    }
}

fun <T: MapDataSourceDTO, E: DataSourceError> Result<T, E>.asEmptyResult(): EmptyResult<E> {
    return map { MapDataSourceDTO.Nothing }
}
