/*
 * Registers the Gimbal module with the app: it reports its identifier and a version read from
 * string resources, and supplies one BeaconComponent bundle whose lazy initializer adds a
 * GimbalBeaconDelegate for the given product.
 */
package com.pritelor.gimbal

import android.content.Context
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.BeaconComponentLazyInit
import com.pritelor.beacon.plus
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product

open class GimbalModule(context: Context, private val product: Product) : Module {

    override val identifier: String = "Gimbal"
    override val version: String = context.getString(R.string.gimbal_version)

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> {
        return arrayOf(
            ComponentBundle<BeaconComponent>(
                BeaconComponent::class,
                BeaconComponent(product),
                BeaconComponentLazyInit(product) {
                    // A new delegate is created each time this initializer block runs.
                    plus(GimbalBeaconDelegate())
                }
            )
        )
    }
}
