/*
 * Runs the SDK against a local server object and an engine whose JNI classes are replaced by
 * shadows, covering the venue list and a full play session. Before each test, the engine is reset
 * and the server is started with one user, two venues and two channels on venue 7. The SDK is
 * pointed at the server through system properties and every process-wide singleton is cleared. The
 * application is then bound, and each registered network callback is fed a validated internet
 * network. The await helper idles the main looper between real-time sleeps, so work posted from
 * other threads runs while a condition is polled. Teardown stops the SDK, drains the looper, then
 * stops the server.
 */
package com.pririto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.pririto.sdk.api.ConnectionCallback;
import com.pririto.sdk.api.ConnectionError;
import com.pririto.sdk.api.ConnectionRequest;
import com.pririto.sdk.api.PlayerError;
import com.pririto.sdk.api.Pririto;
import com.pririto.sdk.api.PriritoPlayer;
import com.pririto.sdk.api.VenueListCallback;
import com.pririto.sdk.api.VenueListError;
import com.pririto.sdk.api.VenueListRequest;
import com.pririto.sdk.api.models.EventMedia;
import com.pririto.sdk.api.models.PriritoPlayerState;
import com.pririto.sdk.api.models.Venue;
import com.pririto.sdk.engine.PriritoAudioEngine;
import com.pririto.sdk.engine.UserAccount;
import com.pririto.sdk.engine.audio.AudioFocusManager;
import com.pririto.sdk.engine.audio.AudioOutputManager;
import com.pririto.sdk.engine.audio.DynamicLatencyManager;
import com.pririto.sdk.engine.audio.LatencyManager;
import com.pririto.sdk.engine.audio.PriritoPlayerModule;
import com.pririto.sdk.engine.connection.ConnectionManagerModule;
import com.pririto.sdk.engine.internet.InternetClientManagerModule;
import com.pririto.sdk.engine.jni.JNITDEBridge;
import com.pririto.sdk.engine.jni.NativeLoggingCallback;
import com.pririto.sdk.engine.location.GeofenceManagerModule;
import com.pririto.sdk.engine.location.LocationFetchManagerModule;
import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.engine.repos.AuthTokenRepositoryFactory;
import com.pririto.sdk.engine.repos.EventMediaRepositoryFactory;
import com.pririto.sdk.engine.repos.VenueListRepositoryFactory;
import com.pririto.sdk.engine.repos.VenueNetworkRepositoryFactory;
import com.pririto.sdk.engine.security.SecurityCheckManagerModule;
import com.pririto.sdk.engine.token.TokenManagerModule;
import com.pririto.sdk.engine.transcript.TranscriptionManagerModule;
import com.pririto.sdk.engine.venue_list.VenueListManagerModule;
import com.pririto.sdk.engine.verification.ClientVerificationManagerModule;
import com.pririto.sdk.standin.NativeEngine;
import com.pririto.sdk.standin.NativeEngineShadows;
import com.pririto.sdk.standin.PriritoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The SDK against the server and native engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pririto.sdk", shadows = {
    NativeEngineShadows.ShadowJNICodec.class, NativeEngineShadows.ShadowJNITDEBridge.class,
    NativeEngineShadows.ShadowNativeSocketControl.class, NativeEngineShadows.ShadowGatewayRequest.class,
    NativeEngineShadows.ShadowNativeTranscription.class, NativeEngineShadows.ShadowPlayAudioEngine.class,
    NativeEngineShadows.ShadowPacketStormAnalyzer.class, NativeEngineShadows.ShadowUserAccount.class,
    NativeEngineShadows.ShadowWebSocket.class, NativeEngineShadows.ShadowLiveWebSocket.class,
    NativeEngineShadows.ShadowNativeLogging.class, PriritoSdkTest.ShadowResolvingNetwork.class})
public class PriritoSdkTest {
    /** The JVM lacks Android's per-network lookup (InetAddress.getAllByNameOnNet): resolve as the device would. */
    @Implements(Network.class)
    public static class ShadowResolvingNetwork extends ShadowNetwork {
        /**
         * Any UnknownHostException from the JVM's resolver passes through unchanged.
         */
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    private PriritoServer server;
    private Pririto pririto;
    // One network with id 100 is handed to the callbacks both in setUp and in the play test, so
    // all of them see the same Network object.
    private final Network network = ShadowNetwork.newInstance(100);

    @Before
    public void setUp() throws Exception {
        NativeEngine.reset();
        server = new PriritoServer().start();
        server.addUser("client", "secret");
        // The venue list test expects only Main Hall back, so the false last argument on venue 8
        // is what keeps Old Hall out.
        server.addVenue("7", "Main Hall", "Keynotes", true);
        server.addVenue("8", "Old Hall", "Closed", false);
        // Two channels on venue 7 with streams 3 and 4; the play test switches from one to the
        // other.
        server.addChannel("7", "Keynote", "3", "ws-at", "English", "Welcome to the keynote");
        server.addChannel("7", "Keynote", "4", "ws-at", "Deutsch", "Willkommen zur Keynote");
        // Set before any SDK object is created in this test.
        System.setProperty("pririto.api.url", server.baseUrl());
        System.setProperty("pririto.ws.url", server.webSocketUrl());

        Application app = ApplicationProvider.getApplicationContext();
        // Granted before binding, so permission checks in the SDK return granted without any
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // Singletons are cleared before getInstance, so this test does not get the instance the
        // previous test tore down.
        newProcess();
        pririto = Pririto.getInstance();
        pririto.bindContext(app);
        // The device's network validates: the SDK's internet client follows it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = new NetworkCapabilities.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build();
        // Only callbacks registered by now get these capabilities. One registered later would miss
        // them, which is why the play test answers its own callback.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onCapabilitiesChanged(network, caps);
        }
    }

    /**
     * The SDK keeps its parts in process-wide singletons and its teardown is final (the venue list
     * fetcher drops its repository, the internet client manager stops listening), while the tests
     * share one class loader: each test starts the SDK as a new process would.
     */
    public static void newProcess() {
        // Only the references are dropped here. Nothing is stopped or closed, so anything the old
        // objects still run is left to the preceding teardown.
        Pririto.Instance.instance = null;
        ContextProviderModule.instance = null;
        InternetClientManagerModule.instance = null;
        ConnectionManagerModule.instance = null;
        VenueListManagerModule.instance = null;
        TokenManagerModule.instance = null;
        SecurityCheckManagerModule.instance = null;
        TranscriptionManagerModule.instance = null;
        GeofenceManagerModule.instance = null;
        LocationFetchManagerModule.instance = null;
        ClientVerificationManagerModule.instance = null;
        AuthTokenRepositoryFactory.instance = null;
        VenueListRepositoryFactory.instance = null;
        VenueNetworkRepositoryFactory.instance = null;
        EventMediaRepositoryFactory.instance = null;
        PriritoPlayerModule.instance = null;
        PriritoAudioEngine.instance = null;
        // A second static on the audio engine besides its instance, cleared along with it.
        PriritoAudioEngine.gatewayRequest = null;
        LatencyManager.instance = null;
        DynamicLatencyManager.instance = null;
        AudioOutputManager.instance = null;
        AudioFocusManager.instance = null;
        UserAccount.mgInstance = null;
        JNITDEBridge.instance = null;
        NativeLoggingCallback.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        // The SDK goes first and the looper is drained so work its teardown posted there runs. The
        // server stops last, so it is still up during that work.
        pririto.teardown();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep, about 10 s plus idle time. Each round drains the
        // main looper first, so callbacks posted there from SDK threads are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout ends in an assertion
        // failure rather than a hang.
        assertTrue(condition.getAsBoolean());
    }

    private List<Object> venueList() throws InterruptedException {
        // Thread-safe list, because the callback may run on a thread other than the polling one.
        // Success adds the venue names in order and then "done", failure adds the error object, so
        // one comparison covers both outcomes.
        List<Object> result = new CopyOnWriteArrayList<>();
        pririto.getVenueList(new VenueListRequest.Default().build(), new VenueListCallback() {
            @Override
            public void onSuccess(List<Venue> venues) {
                for (Venue venue : venues) {
                    result.add(venue.getName());
                }
                result.add("done");
            }

            @Override
            public void onError(VenueListError error) {
                result.add(error);
            }
        });
        await(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void venueListComesFromServer() throws Exception {
        pririto.init("client", "secret");
        // Worked: the server holds Main Hall and Old Hall, and the result must be [Main Hall,
        // done].
        assertEquals(List.of("Main Hall", "done"), venueList());
    }

    @Test
    public void venueMixPlaysWithTranscriptsAndLatencyThenStops() throws Exception {
        pririto.init("client", "secret");
        List<Object> events = new CopyOnWriteArrayList<>();
        // connect reports the venue name or the error into events. The same list later also
        // receives player media, states and errors.
        pririto.connect(new ConnectionRequest("7"), new ConnectionCallback() {
            @Override
            public void onSuccess(Venue venue) {
                events.add(venue.getName());
            }

            @Override
            public void onError(ConnectionError error) {
                events.add(error);
            }
        });
        // The venue's network request is answered by the device.
        Application app = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Waits until more than one network callback is registered, counting the one connect adds.
        await(() -> shadowOf(cm).getNetworkCallbacks().size() > 1);
        // Iterates over a copy, since onAvailable may register or remove callbacks while the loop
        // runs. Only the callback whose class is simply named PriritoNetwork gets the network.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (cb.getClass().getSimpleName().equals("PriritoNetwork")) {
                cb.onAvailable(network);
            }
        }
        await(() -> !events.isEmpty());
        // The first event must be the venue name, not an error.
        assertEquals("Main Hall", events.get(0));

        List<String> transcripts = new CopyOnWriteArrayList<>();
        PriritoPlayer player = pririto.getPlayer();
        // Listener events go to the shared events list, so media, states and errors can be checked
        // in arrival order.
        player.initialize(new PriritoPlayer.Listener() {
            @Override public void onInitialized() { }
            @Override public void onEventMediaUpdated(EventMedia eventMedia) { events.add("media"); }
            @Override public void onPlayerStateChanged(PriritoPlayerState state) { events.add(state); }
            @Override public void onPlayerError(PlayerError error) { events.add(error); }
            @Override public void onTranscript(String transcript) { transcripts.add(transcript); }
        }, "7");
        // play is called only after event media has arrived for venue 7.
        await(() -> events.contains("media"));
        player.play("3");
        NativeEngine engine = NativeEngine.get();
        // Playback counts as started when the engine loop runs and the server sees a subscription
        // to stream 3.
        await(() -> engine.looping && server.subscribedStreams().contains("3"));
        // The chunks are joined and only their first 23 characters compared: a space plus "Welcome
        // to the keynote". Text beyond that is ignored.
        await(() -> !transcripts.isEmpty());
        // The SDK hands the text on in chunks, each word after a space.
        assertEquals(" Welcome to the keynote", String.join("", transcripts).substring(0, 23));
        // The engine's TDE reports the delay heard; the SDK restarts the codec loop with it.
        await(() -> engine.loopRuns >= 2 && engine.looping);
        // The expression 20.0 + 60 is cast to int, so the expected minimum suggested latency is
        // 80.
        assertEquals((int) (20.0 + 60), LatencyManager.getInstance().getMinSuggestedLatency());
        assertTrue(player.isPlaying());

        // Switches to stream 4 without pausing. The wait needs both the server's subscription and
        // the engine's current stream to show 4.
        player.play("4");
        await(() -> server.subscribedStreams().contains("4") && "4".equals(engine.stream));

        // Pause must end the engine loop and leave the server with no subscription. lastIndexOf
        // gives -1 for an absent state, so STOPPED must be present and come after any PLAYING.
        player.pause();
        await(() -> !engine.looping && server.subscribedStreams().isEmpty()
            && events.lastIndexOf(PriritoPlayerState.STOPPED) > events.lastIndexOf(PriritoPlayerState.PLAYING));
    }
}
