/*
 * Seeds one game section with a ten-point action and turns on two settings, then launches the app
 * with the network and triggers that action through GameApi. The callback must report success with
 * the text ok, and the user's global stats must then hold ten points.
 */
package com.selbero.azimov.game

import com.pritelor.rest.RestStart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game action the attendee triggers goes to the stand-in (add-actions), which answers the points it is worth. */
@RunWith(RobolectricTestRunner::class)
class GameActionSyncTest {

    private val server = RestStart.server().apply {
        addGameSection(JSONObject("""{"title": "Explore", "actions": [{"key": "visit_booth", "points": 10}]}"""))
        setSetting("demo", "CONFIG_actions_enabled", "1")
        setSetting("demo", "CONFIG_game_save_actions_before_login", "1")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun actionEarnsItsPoints() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        val game = GameApi.getInstance()
        // The value read is discarded. The following line polls until the action's key can be
        // found.
        game.tabs
        RestStart.waitFor { game.getGameActionByKey("visit_booth") != null }
        var answer: Pair<Boolean?, String?>? = null
        // Empty action data is passed, and the callback's two values are kept as a pair for the
        // single comparison below.
        game.triggerAction("visit_booth", emptyMap<String, Any>()) { success, info -> answer = success to info }
        RestStart.waitFor { answer != null }
        assertEquals(true to "ok", answer)
        assertEquals(10, game.userGlobalStats.points)
    }
}
