/*
 * Wraps a single identifier for a quick-actions recommendation.
 */
package com.pritelor.pointr.domain.model

import com.pritelor.core.model.ObjectIdentifier

data class QuickActionsRecommendationsDTO(
    val identifier: ObjectIdentifier,
)
