package com.brabevel.core.service

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.ActivityCompat
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.PointrServiceRestartReceiver
import com.brabevel.core.receiver.StartupBroadcastReceiver
import com.brabevel.core.util.NotificationHelper

/**
 * Pointr Foreground Service.
 * Will NOT work unless following permissions are granted:
 *
 * <p>[android.permission.ACCESS_FINE_LOCATION] or [android.permission.ACCESS_COARSE_LOCATION]</p>
 * <p>[android.permission.ACCESS_BACKGROUND_LOCATION]</p>
 * <p>[android.permission.BLUETOOTH_SCAN]</p>
 * <p>[android.permission.BLUETOOTH_CONNECT]</p>
 *
 * Additionally for Android 14 and above:
 *
 * <p>[android.permission.FOREGROUND_SERVICE_LOCATION]</p>
 *
 * When started with a null intent (restarted by the system), it tries to recover the latest
 * [PointrServiceParams] from [android.content.SharedPreferences].
 *
 * Unless it was stopped intentionally, a restart is requested via [PointrServiceRestartReceiver]
 * when the service is destroyed or its task is removed.
 *
 *  @see PointrServiceRestartReceiver
 */
class PointrService: Service()
{

    companion object Companion
    {
        private val notificationId = PointrService::class.java.toString().hashCode()
    }

    private var params: PointrServiceParams? = null
    private var alarmIntent: PendingIntent? = null
    private var stoppedIntentionally = false


    /**
     * Binding is not supported, onBind always returns null
     */
    override fun onBind(intent: Intent?): IBinder?
    {
       return null
    }

    /**
     * Checks the required permissions, takes [PointrServiceParams] from the intent
     * (or recovers them from storage when the intent is null), starts in the foreground
     * and schedules a wakeup alarm
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int
    {
        super.onStartCommand(intent, flags, startId)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The permission checks run in this order and only the first missing one is logged;
            // any miss falls through to the fallback notification below and stops the service.
            Plog.w("PointrService requires `${Manifest.permission.FOREGROUND_SERVICE_LOCATION}` permission in AndroidManifest.xml")
        } else if(ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Plog.w("PointrService requires `${Manifest.permission.ACCESS_BACKGROUND_LOCATION}` permission")
        } else if(ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                  ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Plog.w("PointrService requires `${Manifest.permission.ACCESS_FINE_LOCATION}` or `${Manifest.permission.ACCESS_COARSE_LOCATION}` permission")
        } else if(ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

            Plog.w("PointrService requires `${Manifest.permission.BLUETOOTH_CONNECT}` permission")
        } else if(ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

            Plog.w("PointrService requires `${Manifest.permission.BLUETOOTH_SCAN}` permission")
        } else {
            // A stop request that arrives while a permission is missing takes the fallback path,
            // which also sets stoppedIntentionally before stopping.
            if (intent?.action == "ACTION_POINTR_SERVICE_STOP") {
                // Must be set before stopSelf so that onDestroy, via handleRestart, clears the
                // stored params and cancels the alarm instead of broadcasting a restart.
                stoppedIntentionally = true
                stopSelf()
                return START_NOT_STICKY
            }

            // A null intent means the system restarted the service after START_STICKY, so the
            // params come from the copy persisted on the last normal start.
            if (intent == null)
            {
                Plog.d("Intent is null. Will try to read from storage")
                val recoveredValue = applicationContext
                    .getSharedPreferences(
                        "PointrSDK",
                        Context.MODE_PRIVATE
                    )
                    .getString("POINTR_SERVICE_PARAMS", null)

                if (recoveredValue == null || recoveredValue.isEmpty())
                {
                    Plog.w("Service restarted with null intent and params is not available. Either storage is corrupted or a system error occurred!")
                    stopSelf()
                    return START_NOT_STICKY
                }

                Plog.d("Intent was null but, notification params recovered")
                params = PointrServiceParams.deserialize(recoveredValue)

                if (params == null)
                {
                    Plog.e("${PointrServiceParams::class.java} is null. Can't start foreground service")
                    stopSelf()
                    return START_NOT_STICKY
                }
            } else
            {
                // Params taken from the intent are persisted right away so that a later sticky
                // restart with a null intent can rebuild the same notification.
                params = intent.getParcelableExtra("POINTR_SERVICE_PARAMS")

                if(params == null)
                {
                    Plog.w("PointrServiceParams can't be null. Can't properly start foreground service")
                    stopSelf()
                    return START_NOT_STICKY
                }
                else
                {
                    Plog.d("Notification params available. params = ${params!!.serialize()}")

                    val params = params!!
                    applicationContext.getSharedPreferences("PointrSDK", Context.MODE_PRIVATE)
                        .edit()
                        .putString("POINTR_SERVICE_PARAMS", params.serialize())
                        .apply()
                }
            }

            // If intent is null, this is a restart, and we just need to create new notification

            try
            {
                // On a RuntimeException the service is stopped intentionally and no alarm is scheduled.
                startForeground(notificationId, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            }
            catch (err: RuntimeException)
            {
                Plog.w("Exception while trying to start Pointr foreground service: ${err.message}")
                stoppedIntentionally = true
                stopSelf()
                return START_NOT_STICKY
            }

            val alarmManager = applicationContext.getSystemService(ALARM_SERVICE) as AlarmManager?

            if (alarmManager == null)
            {
                Plog.w("AlarmManager is null. Can't set wakeup alarm")
            } else
            {
                // Wakeup fires 9 minutes from now: 9 * 60 * 1000 = 540000 ms on the
                // elapsed-realtime clock, which keeps counting during deep sleep.
                val elapsed = SystemClock.elapsedRealtime() + 9 * 60 * 1000

                // The PendingIntent is created once per service instance and reused, so that
                // handleRestart can cancel the same alarm later.
                if(alarmIntent == null)
                {
                    val context = applicationContext
                    val requestCode = 0
                    val intent = StartupBroadcastReceiver.getWakeupIntent(context)
                    val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    val alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags)
                    this.alarmIntent = alarmIntent
                }

                // Each start command replaces the single pending alarm, because the request code
                // and intent stay the same.
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                                  elapsed,
                                                  alarmIntent!!)
            }

            return START_STICKY
        }

        // Technically, if this service is NOT able to create a notification, OS can make it crash
        // That's why a default notification is presented to user if something goes wrong

        try
        {
            // We may arrive to this block without having made any notification yet,
            // so a fallback notification is needed to prevent a crash
            startForeground(notificationId, buildNotification())
        }
        catch (err: RuntimeException)
        {
            Plog.e("Exception while starting Pointr Foreground Service: ${err.message}")
        }

        // START_NOT_STICKY keeps the system from recreating a service that lacks permissions.
        if (intent?.action == "ACTION_POINTR_SERVICE_STOP") stoppedIntentionally = true
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onDestroy()
    {
        super.onDestroy()
        Plog.d("onDestroy")
        // Both onDestroy and onTaskRemoved call handleRestart, so a task removal followed by
        // destruction can send two restart broadcasts.
        handleRestart()
    }

    override fun onTaskRemoved(rootIntent: Intent?)
    {
        super.onTaskRemoved(rootIntent)
        Plog.d("onTaskRemoved")
        handleRestart()
    }


    /**
     * Builds/recovers relevant notification with given [PointrServiceParams]
     * If [PointrServiceParams] are not available a default notification object is constructed
     */
    private fun buildNotification(): Notification
    {
        //First create the top level notification channel
        NotificationHelper.createNotificationChannel(
            applicationContext,
            "com.brabevel.core.service.NOTIFICATION_CHANNEL"
        )

        val builder = Notification.Builder(applicationContext, "com.brabevel.core.service.NOTIFICATION_CHANNEL")

        // With no params the notification has no small icon or content, so startForeground may
        // throw; the callers catch RuntimeException.
        if (params == null)
        {
            Plog.d("Notification related params are null, returning default notification")
            return builder.build()
        }

        val openAppIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            Intent(applicationContext, params!!.targetActivity),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return builder.setContentTitle(params!!.title)
            .setContentText(params!!.description)
            .setSmallIcon(params!!.smallIconRes)
            .setOnlyAlertOnce(true)
            .setContentIntent(openAppIntent)
            .build()

    }

    /**
     * If the service was stopped intentionally, clears the stored [PointrServiceParams] and cancels the wakeup alarm.
     * Otherwise a [PointrServiceRestartReceiver] broadcast with the current [PointrServiceParams] is sent
     */
    private fun handleRestart()
    {
        if (stoppedIntentionally)
        {
            Plog.v("Service is intentionally stopped. Won't trigger restart")

            applicationContext
                .getSharedPreferences("PointrSDK", Context.MODE_PRIVATE)
                .edit()
                .remove("POINTR_SERVICE_PARAMS")
                .apply()

            if (alarmIntent != null)
            {
                val alarmManager = applicationContext.getSystemService(ALARM_SERVICE) as AlarmManager?

                if (alarmManager == null)
                {
                    Plog.w("AlarmManager is null. Can't set wakeup alarm")
                    // This returns early, but the stored params were already removed above.
                    return
                }

                alarmManager.cancel(alarmIntent!!)
            } else
            {
                Plog.v("Alarm is not set previously. Can't cancel")
            }
        } else
        {
            Plog.v("${PointrService::class.java} should restart")

            // A service that was never given valid params cannot ask for a restart.
            if (params != null)
            {
                Plog.v("Will restart with params =  ${params!!.serialize()}")
                val broadcast = PointrServiceRestartReceiver.getBroadcast(params!!)
                applicationContext.sendBroadcast(broadcast)
            } else
            {
                Plog.d("Params are null. Can't restart ${PointrService::class.java} ")
            }
        }
    }
}
