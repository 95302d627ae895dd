/*
 * getBroadcast packs the params under a fixed key with the restart action. onReceive checks the
 * action, reads the params back under the same key and starts PointrService as a foreground
 * service with its start action.
 */
package com.brabevel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.service.PointrService
import com.brabevel.core.service.PointrServiceParams

/**
 * Starts PointrService again, with the params it ran with, after the system destroyed it.
 */
class PointrServiceRestartReceiver : BroadcastReceiver() {
    companion object {
        private const val ACTION_RESTART = "com.brabevel.core.receiver.PointrServiceRestartReceiver.action.RESTART"

        @JvmStatic
        fun getBroadcast(params: PointrServiceParams): Intent =
            Intent(ACTION_RESTART).putExtra("POINTR_SERVICE_PARAMS", params)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (intent.action != ACTION_RESTART) return
        val params: PointrServiceParams? = intent.getParcelableExtra("POINTR_SERVICE_PARAMS")
        // Without params the service is not started, only a warning is logged.
        if (params == null) {
            Plog.w("No service params in restart broadcast. Can't restart ${PointrService::class.java}")
            return
        }
        val serviceIntent = Intent(context, PointrService::class.java)
        serviceIntent.action = "ACTION_POINTR_SERVICE_START"
        serviceIntent.putExtra("POINTR_SERVICE_PARAMS", params)
        // startForegroundService can throw, for example when the system refuses the start. Such a
        // failure is logged and not rethrown.
        try {
            context.startForegroundService(serviceIntent)
        } catch (e: Exception) {
            Plog.w("Could not restart ${PointrService::class.java}: ${e.message}")
        }
    }
}
