package com.pritelor.core.time

import com.pritelor.core.AppComponent
import com.pritelor.core.time.formatter.EBDateTimeFormatterFactory
import com.pritelor.core.time.transformer.DateTimeTransformerFactory

/**
 * Date and time handling: how event times are read and formatted.
 */
interface TimeComponent : AppComponent {
    val dateTimeTransformerFactory: DateTimeTransformerFactory
    val dateTimeFormatterFactory: EBDateTimeFormatterFactory
}
