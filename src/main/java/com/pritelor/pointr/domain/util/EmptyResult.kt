package com.pritelor.pointr.domain.util

import com.pritelor.pointr.domain.model.MapDataSourceDTO

/**
 * A result that only tells whether a call succeeded: its success value is always
 * [MapDataSourceDTO.Nothing] (see [asEmptyResult]).
 */
typealias EmptyResult<E> = Result<MapDataSourceDTO.Nothing, E>
