/*
 * Immutable view-layer data for one event: display text, start and end times with their zone,
 * optional images, and active and login-required flags.
 */
package com.pritelor.multievent.view

import android.net.Uri
import java.time.ZoneId
import java.time.ZonedDateTime

data class EventViewModel(
    val id: String,
    val title: String?,
    val subtitle: String?,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val timeZone: ZoneId,
    val thumbImage: Uri?,
    val backgroundImage: Uri?,
    val isActive: Boolean,
    val isLoginRequired: Boolean
) : MEGViewModel
