package com.pritelor.library.feature.today

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent

/**
 * Today: the screen (/today) with the greeting, the carousel and the agenda of today and tomorrow.
 */
class TodayModule(private val context: Context, private val product: Product) : Module {

    override val identifier: String = "today"

    override val version: String = "1.0"

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> = arrayOf()

    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(TodayComponent::class, TodayComponent(context, product)),
    )
}
