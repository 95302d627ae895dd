package com.pritelor.library.feature.discover.view.model.attendeejourney

import androidx.compose.ui.graphics.Color

/**
 * One status button of an attendee-journey activity card: its title and colours.
 */
data class ActivityButtonTheme(
    val title: String,
    val buttonTitleTextColor: Color,
    val buttonBackgroundColor: Color,
    val buttonBorderColor: Color,
)
