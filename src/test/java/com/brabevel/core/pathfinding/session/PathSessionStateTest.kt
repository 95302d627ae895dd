package com.brabevel.core.pathfinding.session

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The native core's session state codes map to their states, the initial state 0 included.
 */
class PathSessionStateTest {

    @Test
    fun initialStateFromTheCoreIsInit() {
        assertEquals(PathSessionState.Init, PathSessionState.getStateFromOrdinal(0))
    }
}
