/*
 * Declares the recommendations feature's shared objects as read-only properties, so that a screen
 * looks them up by this interface type on the product. RecommendationsScreenComponent does this
 * when it builds its view model.
 */
package com.pritelor.library.feature.recommendations.app

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.SyncRecommendationsUseCase

/**
 * The recommendations (matches) data layer: API registry, cache and use cases.
 */
interface RecommendationsAppComponent : AppComponent {
    /**
     * Holding the config does not cache any values: its functions read Settings each time they are
     * called.
     */
    val recommendationsConfig: RecommendationsConfig
    val recommendationsApiRegistry: RecommendationsApiRegistry
    val recommendationsRepository: RecommendationsRepository
    val recommendationsUseCase: RecommendationsUseCase
    /**
     * This is the only use case the matches screen's view model takes. The default implementation
     * wraps a RecommendationsUseCase and filters each list that it emits.
     */
    val filteredRecommendationsUseCase: FilteredRecommendationsUseCase
    val syncRecommendationsUseCase: SyncRecommendationsUseCase
}
