package com.pritelor.beacon

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product

/**
 * Runs a module's set-up of the beacon component (e.g. adding its delegate) once the component is registered.
 */
class BeaconComponentLazyInit(
    val product: Product,
    private val setUp: BeaconComponent.() -> Unit = {}
) : LazyInitializer<BeaconComponent>() {

    override fun run(component: BeaconComponent) {
        component.setUp()
    }
}
