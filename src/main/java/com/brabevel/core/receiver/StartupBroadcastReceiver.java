/*
 * Classifies an incoming intent as boot completed, power connected or disconnected, Bluetooth
 * fully on or off, an explicit wakeup, or a BLE background-scan callback, and only logs what it
 * finds. getWakeupIntent builds an explicit intent aimed at this receiver carrying wakeup=true,
 * which handleBroadcast reads as a wakeup request.
 */
package com.brabevel.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;

import com.brabevel.core.nativecore.wrappers.Plog;

public class StartupBroadcastReceiver extends PointrBroadcastReceiver {

    /**
     * The explicit component means the intent reaches this receiver without an action filter. The
     * wakeup extra is how handleBroadcast tells it apart.
     */
    public static Intent getWakeupIntent(Context context) {
        Intent intent = new Intent(context, StartupBroadcastReceiver.class);
        intent.putExtra("wakeup", true);
        return intent;
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        Plog.v("onReceive called in startup broadcast receiver");
        final String action = intent.getAction();
        // Local flags, reset on every broadcast. At most one action flag can become true per
        // intent.
        boolean ACTION_BOOT_COMPLETED = false;
        boolean ACTION_POWER_CHANGED = false;
        boolean ACTION_BLUETOOTH_ON = false;
        boolean ACTION_BLUETOOTH_OFF = false;

        if (action != null) {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                ACTION_BOOT_COMPLETED = true;
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                ACTION_POWER_CHANGED = true;
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int bluetoothStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // The turning-on and turning-off states, and a missing extra (ERROR), set neither
                // Bluetooth flag.
                if (bluetoothStatus == BluetoothAdapter.STATE_ON) {
                    ACTION_BLUETOOTH_ON = true;
                } else if (bluetoothStatus == BluetoothAdapter.STATE_OFF) {
                    ACTION_BLUETOOTH_OFF = true;
                }
            }
        }
        boolean WAKEUP = intent.getBooleanExtra("wakeup", false);
        // BLE scan-result intents carry EXTRA_CALLBACK_TYPE, and -1 means the extra is absent.
        // When the extra is present this branch wins, even if action flags or wakeup are also set.
        int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);

        if (callbackType != -1) {
            Plog.d("Passive background scan callback type: " + callbackType);
            Plog.d("Android O background scan via intent");
            // A scan error code is only logged. -1 means the intent carried none.
            int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
            if (errorCode != -1) {
                Plog.w("Passive background scan failed.  Code; " + errorCode);
            }
        } else if (!ACTION_POWER_CHANGED && !ACTION_BOOT_COMPLETED && !WAKEUP
                && !ACTION_BLUETOOTH_ON && !ACTION_BLUETOOTH_OFF) {
            // Reached only when the intent matched no known action, had no wakeup extra and was
            // not a scan callback.
            Plog.v("Already started.  Ignoring intent: " + intent + " of type: " + intent.getStringExtra("wakeup"));
        }

    }
}
