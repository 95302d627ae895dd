package com.pritelor.beacon

import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product

/**
<<<<<<< HEAD
 * The app's beacon component: holds the beacon providers (delegates) the modules add.
 */
class BeaconComponent(val product: Product) : AppComponent {

    val delegates: MutableList<BeaconDelegate> = mutableListOf()
}

/**
 * Adds a beacon provider to the component.
 */
fun BeaconComponent.plus(delegate: BeaconDelegate) {
    delegates.add(delegate)
=======
 * Beacon (proximity) support: the [beaconDelegateManager] holding the beacon services.
 */
open class BeaconComponent(private val product: Product) : AppComponent {
    val beaconDelegateManager: BeaconDelegateManager = BeaconDelegateManager()
>>>>>>> part-core
}
