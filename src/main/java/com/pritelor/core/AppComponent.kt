package com.pritelor.core

/**
 * An app-wide component registered by a [Module]; the product calls [init] once on every
 * registered component when it starts (Product.postInit).
 */
interface AppComponent {

    /**
     * Called once after all modules have registered their components.
     */
    fun init() {
    }
}
