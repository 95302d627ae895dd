package com.pritelor.actions

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module

/**
 * Registers the [ActionComponent]; feature modules registered after it add their providers to its
 * registry.
 */
class ActionsModule(private val context: Context) : Module {

    override val identifier: String = "Actions"

    override val version: String = context.getString(com.pritelor.actions.runtime.R.string.action_runtime_version)

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> =
        arrayOf(ComponentBundle(ActionComponent::class, ActionComponent()))
}
