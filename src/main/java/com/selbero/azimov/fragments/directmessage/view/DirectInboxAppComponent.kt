package com.selbero.azimov.fragments.directmessage.view

import com.pritelor.core.AppComponent

/**
 * The attendee's direct-message inbox.
 */
interface DirectInboxAppComponent : AppComponent
