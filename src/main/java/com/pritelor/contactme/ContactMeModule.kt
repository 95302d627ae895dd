/*
 * Registers the contact-request feature with the app's module system. getAppComponents binds
 * ContactMeAppComponent to a new DefaultContactMeAppComponent, getScreenComponents binds
 * ContactMeScreenComponent to a screen component built with the module's product, and
 * getDetailSectionProviders maps ContactMeSection.STYLE to a factory for the section. Each call
 * builds fresh arrays and component instances.
 */
package com.pritelor.contactme

import android.content.Context
import android.database.Cursor
import com.pritelor.contactme.view.ContactMeScreenComponent
import com.pritelor.contactme.view.ContactMeSection
import com.pritelor.contactme.view.DefaultContactMeScreenComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Contact requests: the form screen (/contact_request) and the detail-page section that opens it.
 */
class ContactMeModule(private val context: Context, private val product: Product) : Module {

    override val identifier: String = "ContactMe"

    override val version: String = "1.0"

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(clazz = ContactMeAppComponent::class, component = DefaultContactMeAppComponent())
    )

    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(clazz = ContactMeScreenComponent::class, component = DefaultContactMeScreenComponent(product))
    )

    /**
     * The factory runs once per section it builds and needs a non-null DetailsView, since view!!
     * throws NullPointerException when the caller passes null.
     */
    override fun getDetailSectionProviders(): Map<String, (Cursor, DetailsView?, DataObject) -> DetailsSection> = mapOf(
        ContactMeSection.STYLE to { cursor, view, dataObject -> ContactMeSection(cursor, view!!, dataObject) }
    )
}
