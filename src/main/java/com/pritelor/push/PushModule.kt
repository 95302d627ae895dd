/*
 * Registers one `PushAppComponent` under "Push", versioned from the `product_version` string,
 * together with `PushTagsInitializer`, which starts the tag manager once the product's components
 * are built.
 */
package com.pritelor.push

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.LazyInitializer
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.selbero.azimov.R

/**
 * Registers push messaging ([PushAppComponent]).
 */
class PushModule(context: Context, private val product: Product) : Module {
    override val identifier: String = "Push"
    override val version: String = context.getString(R.string.product_version)

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> =
        arrayOf(ComponentBundle(PushAppComponent::class, PushAppComponent(), PushTagsInitializer()))

    /** Starts the push tags once the product's components are up. */
    class PushTagsInitializer : LazyInitializer<PushAppComponent>() {
        // This first read of the lazy `tagManager` creates it with the product's event bus, and
        // `start()` then begins following the app.
        override fun run(component: PushAppComponent) {
            component.tagManager.start()
        }
    }
}
