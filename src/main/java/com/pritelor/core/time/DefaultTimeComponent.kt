/*
 * Supplies default time handling with one transformer factory and one formatter factory, each
 * created with the component and then returned on every access.
 */
package com.pritelor.core.time

import com.pritelor.core.time.formatter.DefaultEBDateTimeFormatterFactory
import com.pritelor.core.time.formatter.EBDateTimeFormatterFactory
import com.pritelor.core.time.transformer.DateTimeTransformerFactory

class DefaultTimeComponent : TimeComponent {
    override val dateTimeTransformerFactory: DateTimeTransformerFactory = DateTimeTransformerFactory()
    override val dateTimeFormatterFactory: EBDateTimeFormatterFactory = DefaultEBDateTimeFormatterFactory()
}
