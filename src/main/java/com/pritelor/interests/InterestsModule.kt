/*
 * Declares the interests module to the product: its identifier, its version from a string
 * resource, and one bundle pairing the InterestsComponent class with a new instance and an
 * initializer that runs later.
 */
package com.pritelor.interests

import android.content.Context
import com.pritelor.actions.ActionComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.LazyInitializer
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.interests.feature.interests.R

/**
 * Registers the [InterestsComponent]; once the product is up its action joins the actions
 * registry.
 */
class InterestsModule(
    private val context: Context,
    private val product: Product
) : Module {

    override val identifier: String = "interests"

    override val version: String = context.getString(R.string.interests_version)

    /**
     * Each call builds a new InterestsComponent.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> =
        arrayOf(
            ComponentBundle(
                InterestsComponent::class,
                InterestsComponent(context, product),
                object : LazyInitializer<InterestsComponent>() {
                    override fun run(component: InterestsComponent) {
                        // Reading interestActionProvider here is what first creates the provider.
                        product.get(ActionComponent::class).registry + component.interestActionProvider
                    }
                }
            )
        )
}
