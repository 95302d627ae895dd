package com.pritelor.beacon

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product

/**
 * Sets up the beacon services once the app has started.
 */
open class BeaconComponentLazyInit(private val product: Product) : LazyInitializer<BeaconComponent>() {
    override fun run(component: BeaconComponent) {
    }
}
