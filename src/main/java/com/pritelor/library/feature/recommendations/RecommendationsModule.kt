/*
 * Registers the recommendations module under its identifier and version. It supplies one screen
 * component, built with the product.
 */
package com.pritelor.library.feature.recommendations

import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.screen.ScreenComponent

/**
 * The matches screen (`/recommendations`); its data layer, [app.RecommendationsAppComponent], comes
 * with the schedule's module.
 */
class RecommendationsModule(
    private val product: Product
) : Module {

    override val identifier: String = "recommendations"

    override val version: String = "1"

    /**
     * One bundle, keyed by the component's class, holding a component built with this module's
     * product.
     */
    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(RecommendationsScreenComponent::class, RecommendationsScreenComponent(product)),
    )
}
