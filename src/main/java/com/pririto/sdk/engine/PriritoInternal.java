/*
 * Implements the public Pririto API by wiring together singleton managers and forwarding calls to
 * them. bindContext has to run before init, because it creates the context provider and internet
 * client manager that init reads. init then binds the context into the audio engine, focus and
 * output managers, sets up Retrofit with the internet client and the sandbox flag, and submits the
 * credentials. Every init overload funnels into init(boolean, String, String, boolean), and region
 * parameters are not used. connect, disconnect and getPlayer share venueId and player, so a player
 * is built for the venue that is current at its first request.
 */
package com.pririto.sdk.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.media.AudioCapturePolicyController;

import com.pririto.sdk.api.ConnectionCallback;
import com.pririto.sdk.api.ConnectionRequest;
import com.pririto.sdk.api.Pririto;
import com.pririto.sdk.api.PriritoPlayer;
import com.pririto.sdk.api.VenueListCallback;
import com.pririto.sdk.api.VenueListRequest;
import com.pririto.sdk.engine.audio.AudioFocusManager;
import com.pririto.sdk.engine.audio.AudioOutputManager;
import com.pririto.sdk.engine.audio.PriritoPlayerModule;
import com.pririto.sdk.engine.connection.ConnectionManager;
import com.pririto.sdk.engine.connection.ConnectionManagerModule;
import com.pririto.sdk.engine.internet.InternetClientManager;
import com.pririto.sdk.engine.internet.InternetClientManagerModule;
import com.pririto.sdk.engine.network.RetrofitInstance;
import com.pririto.sdk.engine.providers.ContextProvider;
import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.engine.providers.VersionNumberProvider;
import com.pririto.sdk.engine.token.TokenManager;
import com.pririto.sdk.engine.token.TokenManagerModule;
import com.pririto.sdk.engine.utils.ReleaseTree;
import com.pririto.sdk.engine.venue_list.VenueListManager;
import com.pririto.sdk.engine.venue_list.VenueListManagerModule;
import com.pririto.sdk.engine.verification.ClientVerificationManager;
import com.pririto.sdk.engine.verification.ClientVerificationManagerModule;
import com.pririto.sdk.exceptions.MissingContextException;

import timber.log.Timber;

/**
 * Encapsulates top level api singleton related functions.
 */
public class PriritoInternal implements Pririto {

    public final ClientVerificationManager clientVerificationManager;
    public TokenManager tokenManager;
    public ConnectionManager connectionManager;
    public VenueListManager venueListManager;
    public PriritoPlayer player;
    /**
     * Venue of the latest connect request. It is null after disconnect, in which case getPlayer
     * builds a player with no venue.
     */
    public String venueId;

    public ContextProvider contextProvider;

    public AudioCapturePolicyController audioRecordingController;
    public InternetClientManager internetClientManager;
    /**
     * Set only at the end of a full init and cleared by teardown; while it is false, teardown does
     * nothing.
     */
    public boolean initialized = false;
    /**
     * Static, so Timber trees are planted at most once per process, across instances and even
     * after teardown and a new init.
     */
    private static boolean timberPlanted = false;

    public PriritoInternal() {
        this.clientVerificationManager = ClientVerificationManagerModule.getInstance();
    }

    @Override
    public void bindContext(Context context) {
        try {
            // If the context is missing, the method returns before the recording controller is
            // created and the package name is fed, leaving audioRecordingController as it was.
            ContextProviderModule.generateInstance(context);
            contextProvider = ContextProviderModule.getInstance();
            internetClientManager = InternetClientManagerModule.getInstance();
        } catch (MissingContextException e) {
            Timber.w(e, "Something went very wrong while binding context into Pririto instance!");
            return;
        }

        audioRecordingController = new AudioCapturePolicyController(context);

        clientVerificationManager.feedClientPackage(context.getPackageName());
    }

    @Override
    public void connect(ConnectionRequest connectionRequest, ConnectionCallback callback) {
        Timber.d("Connection request received with request=%s", connectionRequest);

        // Reconnecting tears down the current connection first. When not connected, any player
        // left from an earlier venue is still destroyed, so getPlayer builds one for the new
        // venue.
        if (isConnected()) {
            Timber.d("Disconnecting before the new connection attempt");
            disconnect();
        } else if (player != null) {
            PriritoPlayerModule.destroyInstance();
            player = null;
        }

        // venueId is stored before the connection manager runs, so a getPlayer call made during
        // the attempt already sees the new venue.
        venueId = connectionRequest.venueId;
        connectionManager.onConnectionRequest(connectionRequest, callback);
    }

    @Override
    public void disconnect() {
        Timber.d("Disconnection request received for venueId=%s", venueId);

        venueId = null;
        PriritoPlayerModule.destroyInstance();
        player = null; // Get a new player with the new venue id

        connectionManager.onDisconnectionRequest();
    }

    @Override
    public synchronized PriritoPlayer getPlayer() {
        Timber.d("Got a player request");

        // Lazy init the player object
        if (player == null) {
            player = venueId == null
                         ? PriritoPlayerModule.getInstance()
                         : PriritoPlayerModule.getInstance(venueId);
        }
        return player;
    }

    @Override
    public void getVenueList(VenueListRequest venueListRequest, VenueListCallback callback) {
        Timber.d("Venue list request received with request=%s", venueListRequest);
        venueListManager.onVenueListRequest(venueListRequest, callback);
    }

    @Override
    public synchronized void init(String region, String id, String key) {
        // The region argument is ignored; the call delegates with sandbox off and Timber planting
        // on.
        this.init(false, id, key, true);
    }

    @Override
    public boolean isConnected() {
        return connectionManager.isConnected();
    }

    @Override
    public boolean isInit() {
        return initialized;
    }

    @Override
    public synchronized void setAllowAudioRecording(final boolean allow) {
        Timber.v("Setting allow audio recording flag=%s", allow);
        // Requires a successful bindContext beforehand, the only place audioRecordingController is
        // assigned.
        audioRecordingController.setAudioRecordingAllowed(allow);
    }

    @Override
    public void teardown() {
        if (!initialized) {
            Timber.e("Pririto has not been initialized -- ignoring teardown request");
            return;
        }

        Timber.d("Tearing down Pririto system");

        // Managers are torn down before the player is destroyed. timberPlanted is not reset, so a
        // later init does not plant another tree.
        internetClientManager.destroy();
        connectionManager.teardown();
        venueListManager.teardown();
        // Nullable
        if (player != null) {
            player.destroy();
            player = null;
        }
        initialized = false;
    }

    @Override
    public synchronized void init(String id, String key) {
        this.init(false, id, key, true);
    }

    @Override
    public synchronized void init(boolean sandboxEnvironment,
                                  String region,
                                  String id,
                                  String key) {
        this.init(sandboxEnvironment, id, key, true);
    }

    @Override
    public synchronized void init(boolean sandboxEnvironment, String id, String key) {
        this.init(sandboxEnvironment, id, key, true);
    }

    @Override
    public synchronized void init(String region,
                                  String id,
                                  String key,
                                  boolean plantTimber) {
        this.init(false, id, key, plantTimber);
    }

    @Override
    public synchronized void init(String id, String key, boolean plantTimber) {
        this.init(false, id, key, plantTimber);
    }

    @Override
    public synchronized void init(boolean sandboxEnvironment,
                                  String region,
                                  String id,
                                  String key,
                                  boolean plantTimber) {
        this.init(sandboxEnvironment, id, key, plantTimber);
    }

    /**
     * Does the actual initialization that every other overload reaches. It can run again after
     * teardown, fetching the singleton managers anew.
     */
    @Override
    public synchronized void init(boolean sandboxEnvironment,
                                  String id,
                                  String key,
                                  boolean plantTimber) {
        /* Start timber first* */
        if (plantTimber && !timberPlanted) {
            // Reading the debuggable flag uses contextProvider; without a bound context the
            // release tree is planted.
            boolean isDebug = contextProvider != null &&
                ((contextProvider.getContext().getApplicationInfo().flags &
                     ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // The flag is set whichever tree is chosen, so a later call with a bound context
            // cannot switch to DebugTree.
            timberPlanted = true;
            if (isDebug) {
                Timber.plant(new Timber.DebugTree());
            } else {
                Timber.plant(new ReleaseTree());
            }
            Timber.i("Timber started with isDebug=%s", isDebug);
        }

        Timber.d("Initializing Pririto system");

        /* Bind context if available **/
        if (contextProvider == null) {
            // A missing context provider is only logged. Initialization goes on without binding
            // the audio engine, focus or output managers.
            Timber.wtf("Pririto context provider is null");
        } else {
            Context context = contextProvider.getContext();
            PriritoAudioEngine.getInstance().bindContext(context);
            AudioFocusManager.getInstance().bindContext(context);
            AudioOutputManager.getInstance().bindContext(context);
        }

        tokenManager = TokenManagerModule.getInstance();
        venueListManager = VenueListManagerModule.getInstance();

        connectionManager = ConnectionManagerModule.getInstance();

        RetrofitInstance retrofitInstance = RetrofitInstance.getInstance();
        // Depends on internetClientManager from bindContext. Retrofit gets the current HTTP client
        // and the sandbox flag chosen by the overload.
        retrofitInstance.initialize(internetClientManager.getInternetClient().getClient(),
            sandboxEnvironment);

        // Registering Retrofit as a listener lets it learn about internet client changes made
        // after this first setup.
        internetClientManager.registerInternetClientChangeListener(retrofitInstance);
        tokenManager.submitCredentials(id, key);

        Timber.d("Welcome to Pririto v%s", VersionNumberProvider.getSdkVersionNumber());
        // Set last, so isInit reports true only after every step above has run without throwing.
        initialized = true;
    }
}
