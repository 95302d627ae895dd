package com.pritelor.beacon

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product

/**
 * Sets up the beacon services once the app has started: runs a module's set-up of the component (e.g. adding
 * its delegate).
 */
open class BeaconComponentLazyInit(
    private val product: Product,
    private val setUp: BeaconComponent.() -> Unit = {}
) : LazyInitializer<BeaconComponent>() {
    override fun run(component: BeaconComponent) {
        component.setUp()
    }
}
