package com.pritelor.pointr

import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.screen.map.MapComponent

/**
 * Registers the default Pointr map creator on the map component.
 */
class DefaultPointrComponentLazyInitializer(
    private val product: Product
) : LazyInitializer<MapComponent>() {

    /**
     * The creator is keyed by the PointrMapCreator interface name, so one registration serves any
     * lookup by that type.
     */
    override fun run(component: MapComponent) {
        // register the pointr map creator
        component.mapCreatorRegistry.register(
            PointrMapCreator::class.java.name,
            DefaultPointrMapCreator(product[PointrScreenComponent::class])
        )
    }

}
