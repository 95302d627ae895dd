/*
 * Turns system broadcasts about location providers and location mode into listener callbacks. A
 * provider change reports which of the GPS and network providers are enabled right now, and a mode
 * change only signals that location settings changed. One shared instance from getInstance
 * registers itself for both actions when the base class gains its first listener and unregisters
 * when the last one is removed. Both listener methods have empty default bodies, so an implementor
 * overrides only the event it needs.
 */
package com.brabevel.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.internal.advertise

class LocationProviderChangeReceiver : PointrBroadcastReceiver<LocationProviderChangeReceiver.Listener>() {
    interface Listener : PointrBroadcastReceiver.Listener {
        /**
         * @param availableProviders: List of available providers for the user. "gps" or "network"
         */
        fun onAvailableProvidersChanged(availableProviders: List<String>) {
        }

        fun onLocationServiceStateChanged() {
        }

    }

    companion object {
        private var receiverInstance: LocationProviderChangeReceiver? = null

        @Synchronized
        fun getInstance(): LocationProviderChangeReceiver {
            // Lazy creation under @Synchronized lets concurrent first calls share one instance,
            // whose listener set controls registration.
            if (receiverInstance == null) {
                receiverInstance = LocationProviderChangeReceiver()
            }
            return receiverInstance!!
        }
    }

    override fun handleBroadcast(context: Context, intent: Intent) {
        when (intent.action) {
            LocationManager.PROVIDERS_CHANGED_ACTION -> {
                // If the system service is unavailable, the manager is null, both checks below
                // yield null, and listeners receive an empty list.
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                val availableProviders =
                    ArrayList<String>()

                val gpsProviderEnabled: Boolean? = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)
                // Compared with true because the safe call can yield null. For example, GPS on and
                // network off gives ["gps"], and both on gives ["gps", "network"] in that order.
                if (gpsProviderEnabled == true) {
                    availableProviders.add(LocationManager.GPS_PROVIDER)
                }

                val networkProviderEnabled: Boolean? = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                if (networkProviderEnabled == true) {
                    availableProviders.add(LocationManager.NETWORK_PROVIDER)
                }

                advertiser.advertise { listener ->
                    listener.onAvailableProvidersChanged(
                        availableProviders
                    )
                }
            }
            LocationManager.MODE_CHANGED_ACTION -> {
                advertiser.advertise {
                    it.onLocationServiceStateChanged()
                }
            }
        }
    }

    override fun registerReceiver(context: Context) {
        super.registerReceiver(context)
        // Two dynamic registrations of the same receiver object, and the single unregisterReceiver
        // call below removes both.
        context.registerReceiver(this, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        context.registerReceiver(this, IntentFilter(LocationManager.MODE_CHANGED_ACTION))
    }

    override fun unregisterReceiver(context: Context) {
        super.unregisterReceiver(context)
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged here instead of propagated. Other runtime exceptions are logged with the same
        // message.
        try {
            context.unregisterReceiver(this)
        } catch (illegalArgument: IllegalArgumentException) {
            Plog.i("LocationProvider couldn't be unregistered since it was already unregistered: " + illegalArgument.localizedMessage)
        } catch (runtimeException: RuntimeException) {
            Plog.i("LocationProvider couldn't be unregistered since it was already unregistered: " + runtimeException.localizedMessage)
        }
    }
}
