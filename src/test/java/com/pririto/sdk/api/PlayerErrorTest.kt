package com.pririto.sdk.api

import androidx.media3.common.PlaybackException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A playback error taken as INVALID_MEDIA_STATE leaves that error its own code and message for later uses. */
@RunWith(RobolectricTestRunner::class)
class PlayerErrorTest {

    @Test
    fun aPlaybackErrorLeavesInvalidMediaStateItsOwnCodeAndMessage() {
        val message = PlayerError.INVALID_MEDIA_STATE.message
        PlayerError.getFromPlaybackException(
            PlaybackException("Source error", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
        assertEquals(1000000, PlayerError.INVALID_MEDIA_STATE.errorCode)
        assertEquals(message, PlayerError.INVALID_MEDIA_STATE.message)
    }
}
