/*
 * Two singleton highlight kinds in a sealed interface, so when checks can be exhaustive.
 */
package com.pritelor.pointr.presentation.model

sealed interface PointrMapHighlightType {
    data object MyAgenda : PointrMapHighlightType
    data object Recommendations : PointrMapHighlightType
}
