/*
 * Declares the Connect feature to the host program: one app component, built as
 * DefaultMagicBadgeAppComponent, and six screen components, each paired with the class it is
 * registered under. Every component receives the same product.
 */
package com.pritelor.feature.magicbadge

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.feature.contact.ContactScreenComponent
import com.pritelor.feature.contactform.ContactFormScreenComponent
import com.pritelor.feature.exchangesuccess.ExchangeSuccessScreenComponent
import com.pritelor.feature.mycontacts.MyContactsScreenComponent
import com.pritelor.feature.scanner.ScannerScreenComponent
import com.pritelor.screen.ScreenComponent

/**
 * The Connect (magic badge, contact exchange) feature: its app component, the badge screen (/magicbadge), the contact form (/contact_form), the contacts (/my_contacts) and the badge scanner (/scanner).
 */
class MagicBadgeModule(private val context: Context, private val product: Product) : Module {

    override val identifier: String = "MagicBadge"

    override val version: String = "1.0"

    /**
     * Each call builds a new DefaultMagicBadgeAppComponent, and its lazy parts are shared only
     * within that instance.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(
            clazz = MagicBadgeAppComponent::class,
            component = DefaultMagicBadgeAppComponent(product)
        )
    )

    /**
     * Each call also builds new screen components. The class in each bundle is the one other code
     * asks for; ExchangeSuccessFragment, for example, requests
     * ExchangeSuccessScreenComponent::class, the class given in its bundle here.
     */
    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(
            clazz = MagicBadgeScreenComponent::class,
            component = MagicBadgeScreenComponent(product)
        ),
        ComponentBundle(
            clazz = ContactFormScreenComponent::class,
            component = ContactFormScreenComponent(product)
        ),
        ComponentBundle(
            clazz = MyContactsScreenComponent::class,
            component = MyContactsScreenComponent(product)
        ),
        ComponentBundle(
            clazz = ExchangeSuccessScreenComponent::class,
            component = ExchangeSuccessScreenComponent(product)
        ),
        ComponentBundle(
            clazz = ContactScreenComponent::class,
            component = ContactScreenComponent(product)
        ),
        ComponentBundle(
            clazz = ScannerScreenComponent::class,
            component = ScannerScreenComponent(product)
        )
    )
}
