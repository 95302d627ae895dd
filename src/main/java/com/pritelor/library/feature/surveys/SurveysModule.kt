/*
 * Registers the surveys feature: one app component, bound under the SurveysAppComponent interface,
 * and the survey screen, bound under its own class.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent

/**
 * The surveys feature: the survey screen, the attendee's answers and their upload to the survey service.
 */
class SurveysModule(
    private val context: Context,
    private val product: Product
) : Module {

    override val identifier: String = "surveys"

    /**
     * Read from resources when the module is constructed, so the Context must be usable at that
     * point.
     */
    override val version: String = context.getString(R.string.library_surveys_version)

    /**
     * Callers ask for SurveysAppComponent and receive the default implementation built here.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(SurveysAppComponent::class, DefaultSurveysAppComponent(context, product)),
    )

    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(SurveysComponent::class, SurveysComponent()),
    )
}
