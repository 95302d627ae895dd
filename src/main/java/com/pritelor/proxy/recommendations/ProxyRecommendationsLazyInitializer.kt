/*
 * Runs once the recommendations component exists and adds a new proxy API instance to its
 * registry.
 */
package com.pritelor.proxy.recommendations

import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent

/**
 * Registers the proxy's recommendations ([ProxyRecommendationsApi.SOURCE], "proxy") with the
 * recommendations registry.
 */
class ProxyRecommendationsLazyInitializer : LazyInitializer<RecommendationsAppComponent>() {
    /**
     * The registry maps the proxy source id to this API.
     */
    override fun run(component: RecommendationsAppComponent) {
        component.recommendationsApiRegistry.registerApi(ProxyRecommendationsApi.SOURCE, ProxyRecommendationsApi())
    }
}
