package com.selbero.azimov.controllers

import com.pritelor.core.AppComponent

/**
 * Follows the app's process lifecycle (foreground/background).
 */
class AppLifecycleObserver : AppComponent
