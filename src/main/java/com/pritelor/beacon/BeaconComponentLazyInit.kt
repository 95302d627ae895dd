package com.pritelor.beacon

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product

/**
<<<<<<< HEAD
 * Runs a module's set-up of the beacon component (e.g. adding its delegate) once the component is registered.
 */
class BeaconComponentLazyInit(
    val product: Product,
    private val setUp: BeaconComponent.() -> Unit = {}
) : LazyInitializer<BeaconComponent>() {

    override fun run(component: BeaconComponent) {
        component.setUp()
=======
 * Sets up the beacon services once the app has started.
 */
open class BeaconComponentLazyInit(private val product: Product) : LazyInitializer<BeaconComponent>() {
    override fun run(component: BeaconComponent) {
>>>>>>> part-core
    }
}
