package com.pritelor.detail

import com.pritelor.screen.ScreenComponent

/**
 * The detail screen of an event, venue, attendee, index or meeting.
 */
interface DetailScreenComponent : ScreenComponent {
    fun getDetailProviderFactory(): DetailSectionProviderFactory
}
