/*
 * Relays screen-off and screen-on broadcasts to listeners as one boolean, where true means the
 * screen went off. One shared instance from getInstance registers itself for both actions when the
 * base class gains its first listener and unregisters when the last one is removed.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brabevel.core.util.internal.advertise

class ScreenOnOffReceiver : PointrBroadcastReceiver<ScreenOnOffReceiver.Listener>() {
    companion object {

        private var instance: ScreenOnOffReceiver? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ScreenOnOffReceiver {
            if (instance == null) {
                instance = ScreenOnOffReceiver()
            }
            return instance!!
        }
    }

    interface Listener : PointrBroadcastReceiver.Listener {
        fun onScreenStateChanged(isScreenOff: Boolean)
    }

    override fun handleBroadcast(context: Context, intent: Intent) {
        val action = intent.action
        if (action == Intent.ACTION_SCREEN_OFF) {
            advertiser.advertise { l: Listener ->
                l.onScreenStateChanged(true)
            }
        } else if (action == Intent.ACTION_SCREEN_ON) {
            advertiser.advertise { l: Listener ->
                l.onScreenStateChanged(false)
            }
        }
    }

    override fun registerReceiver(context: Context) {
        // A single filter holding both actions lets one runtime registration cover both events.
        // Screen on and off broadcasts reach only receivers registered at runtime like this.
        val f = IntentFilter()
        f.addAction(Intent.ACTION_SCREEN_OFF)
        f.addAction(Intent.ACTION_SCREEN_ON)
        context.registerReceiver(this, f)
    }

    override fun unregisterReceiver(context: Context) {
        // No exception is caught here, so unregistering while not registered throws
        // IllegalArgumentException to the caller.
        context.unregisterReceiver(this)
    }
}
