/*
 * Holds the preferences, REST clients and Firebase gate used for push registration, and manages
 * the two token fields in PushProperties. refreshInstanceToken fetches the Firebase instance token
 * with a bounded wait and passes it to saveToken. saveToken stores it either as a new provisional
 * token or as the registered ID, depending on whether communication is enabled and isReady holds.
 * selectToken chooses which stored token to send. DeviceStateTracker and DeleteTokenCallback act
 * on these fields through this class.
 */
package com.ralrelix.sdk.push;

import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.rest.DeleteCall;
import com.ralrelix.sdk.rest.PostCall;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.storage.AppConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.qsl.faar.protocol.UserPushDetail;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class PushConfig {

    public static final SdkLogger log = new SdkLogger(PushConfig.class.getName());
    public static final ComponentLogger errorLog = new ComponentLogger(PushConfig.class.getName());

    public AppConfig preferences;
    public final PostCall<UserPushDetail> pushDetailClient;
    public final UrlProvider storage;
    public final DeleteCall registrationClient;
    public DependencyChecker tokenGate;

    public PushConfig(AppConfig preferences,
               PostCall<UserPushDetail> pushDetailClient,
               DeleteCall registrationClient,
               UrlProvider storage,
               DependencyChecker tokenGate) {

        this.preferences = preferences;
        this.pushDetailClient = pushDetailClient;
        this.storage = storage;
        this.registrationClient = registrationClient;
        this.tokenGate = tokenGate;
    }

    public void refreshInstanceToken() {
        // Does nothing when the gate reports Firebase unavailable.
        if (tokenGate.isFirebaseAvailable(false)) {
            String token;
            try {
                // Wait up to five seconds for the Firebase instance ID
                Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
                // Tasks.await throws on task failure, on interruption, or after five seconds. Each
                // of these cases leaves token null, so a failed fetch saves nothing.
                Tasks.await(task, 5L, TimeUnit.SECONDS);
                InstanceIdResult result = task.getResult();
                if (result != null) {
                    token = result.getToken();
                } else {
                    token = null;
                }
            } catch (ExecutionException e) {
                token = null;
            } catch (InterruptedException e) {
                token = null;
            } catch (TimeoutException e) {
                token = null;
            }

            if (token != null) {
                saveToken(token);
            }
        }
    }

    public boolean isReady() {
        // All three checks must pass: registered, push enabled, and Firebase available when asked
        // with true.
        return preferences.isRegistered() && preferences.isPushEnabled()
                && tokenGate.isFirebaseAvailable(true);
    }

    public String selectToken(PushProperties props) {
        String registrationId;
        // In effect this returns the provisional token when it is non-null, else the registered
        // ID. Examples: "A"/"B" gives "A"; "A"/"A" gives "A"; null/"B" gives "B"; null/null gives
        // null.
        if (props == null) {
            registrationId = null;
        } else if (props.getProvisionalToken() != null && !props.getProvisionalToken().equals(props.getPushRegistrationId())) {
            registrationId = props.getProvisionalToken();
        } else if (props.getProvisionalToken() != null && props.getProvisionalToken().equals(props.getPushRegistrationId())) {
            registrationId = props.getProvisionalToken();
        } else if (props.getProvisionalToken() == null && props.getPushRegistrationId() != null) {
            registrationId = props.getPushRegistrationId();
        } else {
            registrationId = null;
        }

        return registrationId;
    }

    public void saveToken(String value) {
        PushProperties props = preferences.getPushProperties();
        // When active, a changed token becomes the provisional token and the registered ID is
        // cleared, which makes needsUpdate true. Otherwise only the registered ID is updated. An
        // unchanged value returns early without writing, e.g. stored provisional "A" and new value
        // "A".
        if (preferences.isCommunicateEnabled() && isReady()) {
            if (!differs(value, props.getProvisionalToken())) {
                return;
            }
            props.setProvisionalToken(value);
            props.setPushRegistrationId(null);
            preferences.setPushProperties(props);
        } else {
            if (!differs(value, props.getPushRegistrationId())) {
                return;
            }
            props.setPushRegistrationId(value);
            preferences.setPushProperties(props);

        }
    }

    public boolean differs(Object object1, Object object2) {
        // Null-safe inequality: true for (null, "A"), ("A", null) and ("A", "B"); false for (null,
        // null) and ("A", "A").
        return (object1 != object2) && (object1 == null || !object1.equals(object2));
    }

}
