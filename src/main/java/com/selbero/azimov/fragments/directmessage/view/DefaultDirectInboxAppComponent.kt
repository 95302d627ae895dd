/*
 * The inbox app component over a Product; it declares no members of its own.
 */
package com.selbero.azimov.fragments.directmessage.view

import com.pritelor.core.model.Product

class DefaultDirectInboxAppComponent(private val product: Product) : DirectInboxAppComponent
