/*
 * Common supertype for every error a map data source can report.
 */
package com.pritelor.pointr.domain.util

sealed interface DataSourceError
