package com.ralrelix.internal.push;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;

import java.util.Collections;

/**
 * The push work PushRegistrar enqueues (job id 1001): a communication received by push is shown as a
 * notification; a token is asked of Firebase; a push set up under an old sender id is moved to the token.
 */
public class PushHandlerService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SdkComponents components = AppInitializer.initialize(this);
        String action = intent.getAction();
        if ("com.ralrelix.internal.push.action.PROCESS_PUSH".equals(action)) {
            InternalCommunication communication = (InternalCommunication)
                    intent.getSerializableExtra("com.ralrelix.internal.push.extra.INTERNAL_COMMUNICATION");
            if (communication != null) {
                components.communicationManager.dispatchCommunications(Collections.singletonList(communication), null);
            }
        } else if ("com.ralrelix.internal.push.action.ACQUIRE_TOKEN".equals(action)) {
            components.pushConfig.refreshInstanceToken();
        } else if ("com.ralrelix.internal.push.action.MIGRATE_PUSH".equals(action)) {
            PushProperties properties = components.appConfig.getPushProperties();
            properties.setSenderId(null);
            components.appConfig.setPushProperties(properties);
            components.pushConfig.refreshInstanceToken();
        }
    }
}
