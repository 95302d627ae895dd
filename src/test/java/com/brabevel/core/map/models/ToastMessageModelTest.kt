package com.brabevel.core.map.models

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Toast messages that compare equal (equals ignores type and drawable) also hash alike.
 */
class ToastMessageModelTest {

    @Test
    fun equalMessagesOfAnotherTypeAreFoundInAHashSet() {
        val shown = ToastMessageModel("TYPE_A", "No tracking", 1, duration = 3000L, priority = 50, backgroundColor = 0)
        val again = ToastMessageModel("TYPE_B", "No tracking", 1, duration = 3000L, priority = 50, backgroundColor = 0)
        assertEquals(shown, again)
        assertEquals(1, hashSetOf(shown, again).size)
    }
}
