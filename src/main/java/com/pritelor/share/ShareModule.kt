/*
 * Registers sharing under the ShareComponent type, with a DefaultShareComponent built from the
 * module's context anew on each getAppComponents call.
 */
package com.pritelor.share

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module

/**
 * Share-as-card: registers the [ShareComponent] that the share preview reads.
 */
class ShareModule(private val context: Context) : Module {

    override val identifier: String = "Share"

    override val version: String = "1.0"

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(clazz = ShareComponent::class, component = DefaultShareComponent(context))
    )
}
