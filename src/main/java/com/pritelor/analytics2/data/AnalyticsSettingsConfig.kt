package com.pritelor.analytics2.data

/**
 * Whether the event's settings turn a back end on; a back end that is off is never initialized.
 */
interface AnalyticsSettingsConfig {
    val isEnabled: Boolean
}
