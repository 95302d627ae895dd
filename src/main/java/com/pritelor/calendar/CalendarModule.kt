package com.pritelor.calendar

import android.content.Context
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.selbero.azimov.R

/**
 * The calendar module (adding sessions to the device calendar); it registers no components of its own.
 */
class CalendarModule(context: Context, private val product: Product) : Module {
    override val identifier: String = "Calendar"
    override val version: String = context.getString(R.string.product_version)
}
