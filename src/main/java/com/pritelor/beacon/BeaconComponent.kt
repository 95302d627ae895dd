package com.pritelor.beacon

import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product

/**
 * Beacon (proximity) support: the [beaconDelegateManager] holding the beacon services.
 */
open class BeaconComponent(private val product: Product) : AppComponent {
    val beaconDelegateManager: BeaconDelegateManager = BeaconDelegateManager()
}
