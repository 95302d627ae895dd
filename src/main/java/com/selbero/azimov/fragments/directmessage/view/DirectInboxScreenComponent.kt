package com.selbero.azimov.fragments.directmessage.view

import com.pritelor.screen.ScreenComponent

/**
 * The inbox screen (/inbox).
 */
interface DirectInboxScreenComponent : ScreenComponent
