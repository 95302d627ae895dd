package com.ralrelix.sdk.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.sdk.alarms.AlarmActions;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.services.SystemServices;

/**
 * Generates pending intents to be passed to AlarmManager.
 */
public final class IntentFactory {

    public static final SdkLogger logger =
            new SdkLogger(IntentFactory.class.getName());
    public static final ComponentLogger debugLogger =
            new ComponentLogger(IntentFactory.class.getName());

    public final Context context;
    public final AlarmManager alarmManager;
    public final Clock config;


    public final String packageName;

    public IntentFactory(Context context, Clock config, SystemServices systemServices) {
        this.context = context;
        this.config = config;
        this.alarmManager = systemServices.getAlarmManager();
        this.packageName = context.getPackageName();
    }

    /**
     * Creates a broadcast pending intent whose action is the package name
     * followed by the action of the given alarm type.
     */
    public final PendingIntent createPendingIntent(Context context, int intentType) {

        //obtain parts of the intent
        Intent intent = new Intent();
        // Limits the broadcast to receivers in this app.
        intent.setPackage(packageName);
        // The action is packageName + "." + the type's action, so each intentType gets a distinct
        // action string.
        intent.setAction(packageName + "." + AlarmActions.getAction(intentType));

        //finally, create the pending intent
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
