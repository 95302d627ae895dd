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
import com.pririto.sdk.engine.audio.LatencyManager;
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
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    private PriritoServer server;
    private Pririto pririto;
    private final Network network = ShadowNetwork.newInstance(100);

    @Before
    public void setUp() throws Exception {
        NativeEngine.reset();
        server = new PriritoServer().start();
        server.addUser("client", "secret");
        server.addVenue("7", "Main Hall", "Keynotes", true);
        server.addVenue("8", "Old Hall", "Closed", false);
        server.addChannel("7", "Keynote", "3", "ws-at", "English", "Welcome to the keynote");
        server.addChannel("7", "Keynote", "4", "ws-at", "Deutsch", "Willkommen zur Keynote");
        System.setProperty("pririto.api.url", server.baseUrl());
        System.setProperty("pririto.ws.url", server.webSocketUrl());

        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        Pririto.Instance.instance = null;
        pririto = Pririto.getInstance();
        pririto.bindContext(app);
        // The device's network validates: the SDK's internet client follows it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = new NetworkCapabilities.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build();
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onCapabilitiesChanged(network, caps);
        }
    }

    @After
    public void tearDown() throws Exception {
        pririto.teardown();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<Object> venueList() throws InterruptedException {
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
    public void wrongCredentialsFailAuthentication() throws Exception {
        pririto.init("client", "wrong");
        assertEquals(List.of(VenueListError.FAILED_AUTHENTICATION), venueList());
    }

}
