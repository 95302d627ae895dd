package com.pritelor.analytics2

import com.pritelor.analytics2.data.posthog.PostHogSettings
import com.pritelor.analytics2.data.segment.SegmentAnalyticsService
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * With the event's settings naming a PostHog key and a host on this machine, the screen view the settings screen
 * reports reaches that host's batch endpoint; without a Segment key there is no Segment service.
 */
@RunWith(RobolectricTestRunner::class)
class PostHogAnalyticsTest {

    private val server = RestStart.server()
    private val batches = CopyOnWriteArrayList<String>()
    private val postHog = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path == "/batch") {
                    val body = request.body.inputStream()
                    val gzip = request.getHeader("Content-Encoding") == "gzip"
                    batches.add((if (gzip) GZIPInputStream(body) else body).reader().readText())
                }
                return MockResponse().setBody("{}")
            }
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
        postHog.shutdown()
    }

    @Test
    fun settingsScreenViewReachesPostHog() {
        postHog.start()
        server.setSetting("demo", PostHogSettings.ENABLED, "true")
        server.setSetting("demo", PostHogSettings.KEY, "phc_demo")
        server.setSetting("demo", PostHogSettings.HOST, postHog.url("/").toString().trimEnd('/'))
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        RestStart.open("/settings")
        val analytics = Product.getInstance().getAppComponent(AnalyticsComponent::class.java) as DefaultAnalyticsComponent
        // PostHog sends its queue every 30 s or 20 events; the service's flush sends it now
        assertTrue(batches.toString(), RestStart.waitFor {
            analytics.services.forEach { it.flush() }
            batches.any { it.contains("\"screen_viewed\"") && it.contains("\"settings\"") && it.contains("phc_demo") }
        })
        assertTrue(analytics.services.none { it is SegmentAnalyticsService })
    }
}
