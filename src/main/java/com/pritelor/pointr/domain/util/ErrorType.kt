/*
 * Groups data source failures into remote and local enums; both enums implement DataSourceError
 * directly, so any of their values can be the error of a Result.
 */
package com.pritelor.pointr.domain.util

sealed interface ErrorType : DataSourceError {
    enum class Remote : DataSourceError {
        POINTR_IS_NOT_IN_A_RUNNING_STATE,
        POINTR_SITE_MANAGER_UNAVAILABLE,
        POINTR_DATA_MANAGER_UNAVAILABLE,
        POINTR_NO_SITE_FOUND,
        POINTR_NO_INITIAL_LOCATION_FOUND
    }

    enum class Local : DataSourceError {
        MAP_REGION_NOT_FOUND,
        VENUE_NOT_FOUND
    }
}
