/*
 * Contributes a single `RegistrationComponent` under the identifier "registration", versioned from
 * the `registration_version` string. Its lazy initializer runs with the built component and hands
 * the component's action provider to the `ActionComponent`'s registry through `+`. This first read
 * of `registrationActionProvider` creates the provider.
 */
package com.pritelor.registration

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.LazyInitializer
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.actions.ActionComponent
import com.pritelor.feature.registration.R

/**
 * Registers the [RegistrationComponent]; once the product is up its action joins the actions
 * registry.
 */
class RegistrationModule(
    private val context: Context,
    private val product: Product
) : Module {

    override val identifier: String = "registration"

    override val version: String = context.getString(R.string.registration_version)

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> =
        arrayOf(
            ComponentBundle(
                RegistrationComponent::class,
                RegistrationComponent(context, product),
                object : LazyInitializer<RegistrationComponent>() {
                    override fun run(component: RegistrationComponent) {
                        // The result of `+` is not kept; the registration depends on the
                        // registry's `plus` operator.
                        product.get(ActionComponent::class).registry + component.registrationActionProvider
                    }
                }
            )
        )
}
