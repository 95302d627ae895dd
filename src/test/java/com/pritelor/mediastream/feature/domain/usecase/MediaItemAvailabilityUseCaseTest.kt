/*
 * Checks MediaItemAvailabilityUseCase against a 10:00 to 11:00 UTC session, using the offsets
 * DefaultMediaStreamConfig supplies. Each instant sits one minute either side of a window
 * boundary, so the assertions pin both edges and show that both ends count as AVAILABLE.
 */
package com.pritelor.mediastream.feature.domain.usecase

import androidx.test.core.app.ApplicationProvider
import com.pritelor.mediastream.feature.config.DefaultMediaStreamConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZoneOffset
import java.time.ZonedDateTime

/** A session's stream window: from 30 minutes before its start to its end (the default offsets), both ends in. */
@RunWith(RobolectricTestRunner::class)
class MediaItemAvailabilityUseCaseTest {

    /**
     * The use case is invoked as a function, availability(now, start, end), and returns one of
     * FUTURE, AVAILABLE or PAST.
     */
    private val availability = MediaItemAvailabilityUseCase(DefaultMediaStreamConfig(ApplicationProvider.getApplicationContext()))

    private fun at(hour: Int, minute: Int) = ZonedDateTime.of(2026, 12, 14, hour, minute, 0, 0, ZoneOffset.UTC)

    @Test
    fun windowOpensHalfAnHourBeforeTheSessionAndClosesAtItsEnd() {
        val start = at(10, 0)
        val end = at(11, 0)
        // 9:29 is 31 minutes before the start, one minute outside the 30-minute lead, so the
        // result is still FUTURE; 9:30 is the first AVAILABLE minute and 11:01 the first PAST one.
        assertEquals(MediaItemAvailability.FUTURE, availability(at(9, 29), start, end))
        assertEquals(MediaItemAvailability.AVAILABLE, availability(at(9, 30), start, end))
        assertEquals(MediaItemAvailability.AVAILABLE, availability(at(11, 0), start, end))
        assertEquals(MediaItemAvailability.PAST, availability(at(11, 1), start, end))
    }
}
