/*
 * Screen component contract that also exposes the ContactMe feature's app component.
 */
package com.pritelor.contactme.view

import com.pritelor.contactme.ContactMeAppComponent
import com.pritelor.screen.ScreenComponent

interface ContactMeScreenComponent : ScreenComponent {
    val appComponent: ContactMeAppComponent
}
