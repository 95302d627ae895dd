package com.pritelor.library.feature.discover

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent

/**
 * Discover: its data (sequences, attendee journey checklists, session and entity containers) and
 * the Discover screen (/discoverv2_sequence), Discover More (/discoverv2_more) and the attendee journey activity details screen (/activity).
 */
class DiscoverModule(private val context: Context, private val product: Product) : Module {

    override val identifier: String = "discover"

    override val version: String = "1.0"

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(DiscoverAppComponent::class, DefaultDiscoverAppComponent(context, product)),
    )

    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(DiscoverScreenComponent::class, DiscoverScreenComponent(context, product)),
        ComponentBundle(DiscoverMoreScreenComponent::class, DiscoverMoreScreenComponent(context, product)),
        ComponentBundle(
            AttendeeJourneyActivityDetailsScreenComponent::class,
            AttendeeJourneyActivityDetailsScreenComponent(context, product)
        ),
    )
}
