/*
 * Plays one venue's mix end to end through the media stream service, built from
 * PriritoInstanceProvider, PriritoMediaStreamService and DefaultMediaStreamServiceProvider,
 * against a local PriritoServer. setUp seeds venue 7 with one channel on stream 3 and points the
 * SDK at the server through system properties. It then creates the SDK so its network callbacks
 * exist, feeds them a validated network, and wires binding to a Robolectric-built foreground
 * service. Each test first calls startService, then drives the service off the main thread while
 * await keeps idling the main looper. The first test follows the mix from select through paused,
 * playing with captions, and stop; the second selects an unknown venue and expects ERROR.
 */
package com.pritelor.mediastream.feature.service

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pritelor.mediastream.feature.config.DefaultMediaStreamConfig
import com.pritelor.mediastream.feature.data.DefaultMediaStreamVenueRepository
import com.pritelor.mediastream.feature.data.remote.PriritoDataSource
import com.pritelor.mediastream.feature.domain.model.MediaStreamCaptionsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamItemsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenuesResponse
import com.pritelor.mediastream.feature.domain.transform.MetadataTransformer
import com.pritelor.mediastream.feature.domain.usecase.GetMediaStreamVenuesUseCase
import com.pririto.sdk.PriritoSdkTest
import com.pririto.sdk.api.Pririto
import com.pririto.sdk.standin.NativeEngine
import com.pririto.sdk.standin.NativeEngineShadows
import com.pririto.sdk.standin.PriritoServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import java.util.concurrent.CompletableFuture

/**
 * The media stream service, wired as MediaStreamAppComponent wires it, playing a venue's mix from
 * the Pririto stand-ins through the foreground player service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.pririto.sdk"], shadows = [
        NativeEngineShadows.ShadowJNICodec::class, NativeEngineShadows.ShadowJNITDEBridge::class,
        NativeEngineShadows.ShadowNativeSocketControl::class, NativeEngineShadows.ShadowGatewayRequest::class,
        NativeEngineShadows.ShadowNativeTranscription::class, NativeEngineShadows.ShadowPlayAudioEngine::class,
        NativeEngineShadows.ShadowPacketStormAnalyzer::class, NativeEngineShadows.ShadowUserAccount::class,
        NativeEngineShadows.ShadowWebSocket::class, NativeEngineShadows.ShadowLiveWebSocket::class,
        NativeEngineShadows.ShadowNativeLogging::class, PriritoSdkTest.ShadowResolvingNetwork::class]
)
class MediaStreamPlaybackTest {

    private lateinit var server: PriritoServer
    private lateinit var app: Application
    private lateinit var priritoProvider: PriritoInstanceProvider
    private lateinit var provider: DefaultMediaStreamServiceProvider
    private lateinit var appService: ServiceController<MediaStreamForegroundAppService>
    /**
     * One ShadowNetwork is passed both to the device-wide capability callbacks and to the venue
     * network callback, so the SDK sees the same network object in each.
     */
    private val network = ShadowNetwork.newInstance(100)

    @Before
    fun setUp() {
        NativeEngine.reset()
        server = PriritoServer().start()
        // The app's client credentials (pririto_client_username / _password).
        server.addUser("demo", "demo")
        server.addVenue("7", "Main Hall", "Keynotes", true)
        server.addChannel("7", "Keynote", "3", "ws-at", "English", "Welcome to the keynote")
        // These are set before PriritoSdkTest.newProcess() and before the first
        // priritoProvider.instance, so the SDK created there points at the local server's API,
        // WebSocket and assets URLs.
        System.setProperty("pririto.api.url", server.baseUrl())
        System.setProperty("pririto.ws.url", server.webSocketUrl())
        System.setProperty("pririto.assets.url", server.assetsUrl())
        app = ApplicationProvider.getApplicationContext()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        PriritoSdkTest.newProcess()

        val config = DefaultMediaStreamConfig(app)
        priritoProvider = PriritoInstanceProvider(config)
        provider = DefaultMediaStreamServiceProvider(
            app,
            PriritoMediaStreamService(priritoProvider, PriritoMixTransformer(MetadataTransformer(config)))
        )
        // The device's network validates: the SDK's internet client follows it.
        priritoProvider.instance
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = NetworkCapabilities.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build()
        // Reading priritoProvider.instance above creates the SDK, which registers its callbacks;
        // only after that read are there callbacks to receive these INTERNET and VALIDATED
        // capabilities.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, caps) }

        // The system runs the foreground player service the provider starts and binds.
        appService = Robolectric.buildService(MediaStreamForegroundAppService::class.java).create()
        // Binding to MediaStreamForegroundAppService now returns this controller's binder, so the
        // provider binds to the same instance that startService later sends startCommand to.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaStreamForegroundAppService::class.java), appService.get().onBind(null)
        )
    }

    @After
    fun tearDown() {
        appService.destroy()
        // The SDK is torn down before the looper is idled, so work posted during teardown runs
        // while the server is still up.
        Pririto.getInstance().teardown()
        idle()
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms between checks, then
     * asserts the condition once more so that a timeout fails here.
     */
    private fun await(condition: () -> Boolean) {
        var i = 0
        while (i++ < 500 && !condition()) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Runs [block] off the main thread while the main looper keeps going (the SDK answers there). */
    private fun <T> offMain(block: suspend () -> T): T {
        // supplyAsync runs the block on the common pool while the main thread idles the looper
        // through await, letting answers posted to the main looper run. result.get rethrows a
        // failure of the block wrapped in ExecutionException.
        val result = CompletableFuture.supplyAsync { runBlocking { block() } }
        await { result.isDone }
        return result.get()
    }

    /** Starts the foreground service as the system would and returns the bound stream service. */
    private fun startService(): MediaStreamService {
        provider.startService()
        // The SDK starts its own ClosingService when bound to the app.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == MediaStreamForegroundAppService::class.java.name }
        // The intent is delivered as the system would with startId 1, after which the service must
        // have posted a foreground notification.
        appService.withIntent(started).startCommand(0, 1)
        assertNotNull(shadowOf(appService.get()).lastForegroundNotification)
        idle()
        // The !! fails the test here if the provider holds no service instance after the idle.
        return provider.serviceInstance!!
    }

    /** The venue's network request is answered by the device. */
    private fun answerVenueNetwork() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Venue callbacks are recognised by their class's simple name; await first waits until one
        // is registered, and then every matching callback gets onAvailable with the shared
        // network.
        await { shadowOf(cm).networkCallbacks.any { it.javaClass.simpleName == "PriritoNetwork" } }
        shadowOf(cm).networkCallbacks.filter { it.javaClass.simpleName == "PriritoNetwork" }
            .forEach { it.onAvailable(network) }
    }

    @Test
    fun venueMixPlaysWithCaptionsThenStops() {
        val service = startService()
        val venues = GetMediaStreamVenuesUseCase(
            DefaultMediaStreamVenueRepository(DefaultMediaStreamConfig(app), PriritoDataSource(priritoProvider)),
            MetadataTransformer(DefaultMediaStreamConfig(app))
        )
        // single() requires exactly the one venue added in setUp, and the cast fails if the first
        // emission is not Data.
        val venue = offMain { (venues().first() as MediaStreamVenuesResponse.Data).data.single() }
        assertEquals("Main Hall", venue.title)

        offMain { service.select(venue) }
        // The venue network is answered only after select, and answerVenueNetwork waits for the
        // request to be registered before answering it.
        answerVenueNetwork()
        // Connected and initialized: paused, with the venue's mixes once its event media arrives.
        await {
            service.playerState.status == MediaStreamPlayerStatus.PAUSED &&
                (service.playerState.items as? MediaStreamItemsData.Data)?.value?.isNotEmpty() == true
        }
        // The one channel added in setUp yields one item titled Keynote, carrying a single English
        // channel.
        val item = (service.playerState.items as MediaStreamItemsData.Data).value.single()
        assertEquals("Keynote", item.title)
        assertEquals(listOf("English"), item.channels.map { it.title })

        service.play(item)
        val engine = NativeEngine.get()
        // Playback counts as started only once the status is PLAYING and the server reports a
        // subscription to stream 3, the id given in addChannel.
        await { service.playerState.status == MediaStreamPlayerStatus.PLAYING && server.subscribedStreams().contains("3") }
        assertEquals("Keynote", service.playerState.details)
        await { service.playerState.captions is MediaStreamCaptionsData.Data }
        // The captions text comes from the channel's text given in addChannel; the check expects a
        // leading space before Welcome in fullText.
        assertTrue((service.playerState.captions as MediaStreamCaptionsData.Data).fullText.startsWith(" Welcome"))

        service.stop()
        // After stop the status returns to PAUSED, and the engine captured above must no longer be
        // looping.
        await { service.playerState.status == MediaStreamPlayerStatus.PAUSED && !engine.looping }
    }

    @Test
    fun venueTheServerDoesNotKnowEndsInError() {
        val service = startService()
        // Venue 99 is not among the server's venues; selecting it is expected to end in ERROR,
        // with items left Uninitialized.
        offMain { service.select(MediaStreamVenue("99", "Nowhere", "", 0, null)) }
        await { service.playerState.status == MediaStreamPlayerStatus.ERROR }
        assertEquals(MediaStreamItemsData.Uninitialized, service.playerState.items)
    }
}
