package com.pritelor.entitylist.feature.entitylist.components.app

import com.pritelor.core.AppComponent

/**
 * The entity lists (sessions, speakers, exhibitors ...) of the event.
 */
interface EntityListAppComponent : AppComponent
