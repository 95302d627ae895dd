/*
 * A promotional card over the map widget fragment that opens a configured client app through a
 * deep link or sends the user to its Play Store page. Construction inflates the layout, applies
 * theme colors, builds the shared intent from the global banner configuration and posts showBanner
 * to fill in the text, icon and button. Assigning mapWidget registers a listener that slides the
 * card away during pathfinding and installs a swipe-up-to-dismiss handler. A failed launch opens
 * the store and polls until the app opens, then posts a notification. Detaching cancels polling,
 * drops the binding and unregisters the listener.
 */
package com.brabevel.core.map.views.banner

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.brabevel.BannerLayoutBinding
import com.brabevel.core.R
import com.brabevel.core.configuration.BannerConfiguration
import com.brabevel.core.map.helpers.extensions.gone
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.Utils
import com.brabevel.core.util.internal.orElse
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * A view displaying information about a client app, on click user is taken to the app page in playstore
 * or deep linked to the app if its installed
 */
class BannerView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    /** Used to run background tasks like tracking tapped analytics
     * */
    private val executor = Executors.newSingleThreadExecutor()
    // The setter keeps only a weak reference to the fragment and registers mapWidgetListener on it
    // on every assignment. It then reads isAppBannerEnabled once to choose between installing the
    // drag handler and hiding the card. showBanner also reads this field when its posted runnable
    // runs, so it must be assigned before then or the banner ends up hidden.
    internal var mapWidget: WeakReference<PTRMapWidgetFragment>? = null
        set(value) {
            field = value
            field?.get()?.addListener(mapWidgetListener)

            when (value?.get()?.widgetConfig?.isAppBannerEnabled == true) {
                true -> {
                    // These three values are captured by the touch lambda and shared across the
                    // events of one gesture: the finger offset, the Y where the press began, and
                    // the Y of the previous move.
                    var dY = 0f
                    var initialY = 0f
                    var rawY = 0f

                    binding?.banner?.setOnTouchListener { v, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                // Stores the offset between the card's y and the finger, so that
                                // translating to rawY + dY keeps the card under the finger while
                                // it moves.
                                dY = v.y - event.rawY
                                initialY = event.rawY
                                true
                            }
                            // The card follows the finger only while it is above both its previous
                            // position and its starting point. For example, with initialY 500 and
                            // a previous rawY of 480, an event at 470 moves the card but one at
                            // 490 does not. rawY is 0 until the first move sets it, so the first
                            // move of a gesture is skipped for any positive rawY.
                            MotionEvent.ACTION_MOVE -> {
                                when {
                                    // user is swiping down :)
                                    event.rawY > rawY || event.rawY > initialY -> {
                                        // will not move
                                        Plog.v("Will not animate, user swiping down")
                                    }
                                    else -> {
                                        v.animate()
                                            .translationY(event.rawY + dY)
                                            .setDuration(0)
                                            .start()
                                    }
                                }

                                when {
                                    // Dims the card once the finger is more than 100 px above
                                    // where it started. For example, starting at 500 and moving to
                                    // 380 gives 120, which is above the threshold, so alpha
                                    // becomes 0.4. Moving back within range restores full opacity.
                                    abs(abs(event.rawY - initialY)) > 100f && event.rawY < initialY -> {
                                        v.alpha = 0.4f
                                    }
                                    else -> {
                                        v.alpha = 1f
                                    }
                                }

                                // Remembered for the next ACTION_MOVE comparison, so a move back
                                // downward stops the card from following.
                                rawY = event.rawY
                                true
                            }
                            MotionEvent.ACTION_UP -> {
                                when {
                                    // The release uses the same 100 px upward threshold as the
                                    // dimming, so a card that is dimmed when released gets
                                    // dismissed and any other card snaps back.
                                    abs(abs(event.rawY - initialY)) > 100f && event.rawY < initialY -> {
                                        binding?.apply {
                                            // Slides the card up by one and a half of its heights,
                                            // for example -300 for a 200 px card, over 150 ms.
                                            banner.animate()
                                                .translationY(-1.5f * banner.height)
                                                .setDuration(150)
                                                .start()
                                            // postDelayed here is the BannerView's own method. The
                                            // 200 ms delay lets the 150 ms slide finish before
                                            // hideBanner sets the card to GONE and tracks the
                                            // dismissal.
                                            postDelayed({ hideBanner(this, this@BannerView) }, 200)
                                        }
                                    }
                                    else -> {
                                        binding?.apply {
                                            // A short swipe or a downward drag returns the card to
                                            // its resting position.
                                            banner.animate()
                                                .translationY(0f)
                                                .setDuration(200)
                                                .start()
                                        }
                                    }
                                }

                                // reset values to 0
                                initialY = 0f
                                // The reset means the first move of the next gesture compares
                                // against 0 rather than a stale position.
                                rawY = 0f
                                true
                            }
                            else -> false
                        }
                    }
                }
                else -> {
                    // With the banner disabled no touch handler is installed. This also runs when
                    // onDetachedFromWindow assigns null, but by then binding is null and the call
                    // does nothing.
                    binding?.banner?.gone() // make sure banner on the layout is not visible
                }
            }
        }

    // Nullable because onDetachedFromWindow clears it. Every later access uses safe calls, so
    // callbacks that arrive after detaching do nothing.
    internal var binding: BannerLayoutBinding? = null
    // ACTION_VIEW intent whose data and package come from configureIntent. The button, the install
    // polling and the notification all launch this same intent.
    private var intent = Intent(Intent.ACTION_VIEW)
    // Handle of the install polling task. It is cancelled when polling restarts, after a
    // successful launch and on detach.
    private var scheduledTask: ScheduledFuture<*>? = null
    // Only the two pathfinding callbacks act; they move the card out of the way and back without
    // changing its visibility.
    private val mapWidgetListener = object : MapWidgetEventsListener {
        override fun onMapWidgetWillDismissPathfinding() {
            // Need to reset the banner display state
            if (mapWidget?.get()?.widgetConfig?.isAppBannerEnabled == true) {
                // Slides the card back to its resting offset of 0 when pathfinding ends.
                binding?.banner?.animate()?.translationY(0f)
            }
        }

        override fun onMapWidgetWillDisplayPathfinding() {
            // Need to hide the banner
            if (mapWidget?.get()?.widgetConfig?.isAppBannerEnabled == true) {
                // Moves the card up by one and a half heights so it is off screen while
                // pathfinding is shown. The 0f fallback leaves it in place if the binding is gone.
                binding?.banner?.animate()?.translationY(-1.5f * (binding?.banner?.height?.toFloat() ?: 0f))
            }
        }

        override fun onDidShowComponents(action: (() -> Unit)?) {}
        override fun onMapLoadStateUpdate(ptrDataLoadState: PtrDataLoadState) {}
        override fun onFailure(error: PTRError) {}
        override fun onDidStartLoading() {}
        override fun onDidEndLoading(error: String?) {}
    }

    init {
        LayoutInflater.from(context)
            .also {
                // Passing this as the parent attaches the inflated layout to the banner view
                // itself.
                binding = BannerLayoutBinding.inflate(it, this)
            }

        // prep theme
        binding?.banner?.setCardBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v1000)
        // Text, button, separator and icon container take their colors from the shared map widget
        // theme, so the card matches the widget.
        PTRMapWidgetFragment.theme.let { theme ->
            binding?.apply {
                // theme
                bannerHeaderText.setTextColor(theme.foregroundColor.v500)
                bannerAppNameText.setTextColor(theme.foregroundColor.v1000)
                bannerDescriptionText.setTextColor(theme.foregroundColor.v500)
                bannerInstallButton.setCardBackgroundColor(theme.themeColor.v700)
                bannerInstallText.setTextColor(theme.foregroundColor.v0)
                bannerHeaderSeparator.setBackgroundColor(theme.foregroundColor.v100)
                bannerIconContainer.setCardBackgroundColor(theme.backgroundColor.v1000)
            }
        }

        // Runs last because it posts showBanner with the binding created above.
        configureIntent()
    }

    /**
     * Retrieves the configuration and prepares the intent using the client app's deep link
     */
    private fun configureIntent() {
        // If Pointr, its configuration manager or the banner configuration is missing, the chain
        // ends in Unit and nothing is configured or shown. deepLinkUrlForBanner is read only here,
        // so it must be set before the view is constructed. As an example, scheme "app" and a
        // stripped link "x/y" give the data "app/x/y".
        Pointr.getPointr()
            ?.configurationManager
            ?.globalConfiguration
            ?.bannerConfiguration
            ?.also { bannerConfig ->
                intent.data = Uri.parse("${bannerConfig.androidDeepLinkUrlScheme}/${Utils.stripDeepLinkUrl(deepLinkUrlForBanner)}")
                // Setting the package limits the intent to the client app, so it does not resolve
                // and `startActivity` throws rather than letting another app handle the scheme.
                // The install check and the fallback to the store both rely on that.
                intent.setPackage(bannerConfig.androidAppId)

                // Posting to the card's queue delays showBanner until after the current main
                // thread work, such as the caller assigning mapWidget.
                binding?.let { bannerBinding ->
                    bannerBinding.banner.post {
                        showBanner(this, bannerBinding, bannerConfig)
                    }
                }
            } ?: Unit
    }
    // The task runs on its own scheduled thread, first after one second and then two seconds after
    // each attempt ends. Cancelling the previous handle first keeps repeated clicks from stacking
    // pollers.
    private fun startInstallPolling(bannerConfig: BannerConfiguration) {
        scheduledTask?.cancel(true)

        scheduledTask = Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay({
            tryOpenApp(this@BannerView, bannerConfig)
        }, 1000, 2000, TimeUnit.MILLISECONDS)
    }

    /**
     * Sets the click listener of the Install now button, depending on if client app is installed on device
     * or not the button text will change
     */
    private fun setupButton(bannerConfig: BannerConfiguration) {
        binding?.apply {
            try {
                // This only resolves the intent, without launching the client app, to check
                // whether it is installed. If it resolves the label becomes the "open" text; any
                // exception is read as not installed.
                checkNotNull(intent.resolveActivity(context.packageManager))
                bannerInstallText.text = context.ptrString(R.string.poi_open_tag_text)
            } catch (e: Exception) {
                Plog.e("Could not launch client app due to: $e")
                Plog.v("Will show button title as configured from PC.")

                bannerInstallText.text = bannerConfig.androidButtonTitle
            }

            // The click handler is set on both paths, so the button works whether or not the app
            // resolved.
            bannerInstallButton.setOnClickListener {
                onButtonClick(this@BannerView, bannerConfig, it)
            }
        }
    }

    // Builds a high-priority notification whose tap launches the same deep link intent. It is
    // called once polling has opened the client app.
    private fun showDownloadNotification(
        context: FragmentActivity,
        bannerConfig: BannerConfiguration
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // create the channel if it does not exist yet
        manager.getNotificationChannel(BANNER_NOTIFICATION_CHANNEL_ID).orElse {
            val notificationChannel = NotificationChannel(
                BANNER_NOTIFICATION_CHANNEL_ID,
                "Pointr App Banner",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.description = "Pointr App Banner Notification"
            manager.createNotificationChannel(notificationChannel)
        }

        val notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent and
        // refreshes its extras. FLAG_IMMUTABLE stops receivers from altering it.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationBuilder = NotificationCompat.Builder(context, BANNER_NOTIFICATION_CHANNEL_ID)

        notificationBuilder.apply {
            setContentTitle("Download has finished!")
            setSmallIcon(R.drawable.pointr_mark)
            setContentText("Click here to use ${bannerConfig.androidAppName}!")
            // With setOnlyAlertOnce and setAutoCancel, an update of the same notification does not
            // alert again and a tap removes it.
            setOnlyAlertOnce(true)
            setAutoCancel(true)
            setStyle(NotificationCompat.BigTextStyle())
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setSound(notifSound)
            setContentIntent(pendingIntent)
        }

        val notification = notificationBuilder.build()
        val managerCompat = NotificationManagerCompat.from(context)

        // POST_NOTIFICATIONS permission is needed to post the notification
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Plog.e("Could not post notification due to missing permission")
            return
        }

        // The id is the current time in milliseconds truncated to an Int, so each call posts a
        // separate notification under the shared tag.
        managerCompat.notify(BANNER_NOTIFICATION_TAG, System.currentTimeMillis().toInt(), notification)
    }

    // Clears the touch listener and binding before stopping polling and unregistering, so later
    // callbacks find a null binding and do nothing.
    override fun onDetachedFromWindow() {
        Plog.v("--> Destroying banner view")
        binding?.banner?.setOnTouchListener(null)
        binding = null

        scheduledTask?.cancel(true)
        mapWidget?.get()?.removeListener(mapWidgetListener)
        mapWidget?.clear()
        // Setting the field runs its setter with null, which takes the disabled branch.
        mapWidget = null

        super.onDetachedFromWindow()
    }

    companion object {
        const val BANNER_NOTIFICATION_CHANNEL_ID = "com.brabevel.core.map.views.banner.BANNER_NOTIF_CH"
        const val BANNER_NOTIFICATION_TAG = "com.brabevel.core.map.views.banner.tag"

        /**
         * Shared by every banner instance; configureIntent reads it when the view is created.
         */
        var deepLinkUrlForBanner: String = ""

        /**
         * Launches client app
         */
        private fun tryOpenApp(view: BannerView, bannerConfig: BannerConfiguration) {
            // Called from the polling thread. startActivity throws while the package is absent, so
            // each failed attempt is only logged and polling continues until the app is installed.
            try {
                view.context.startActivity(view.intent)

                view.mapWidget?.get()?.activity?.let { context ->
                    view.showDownloadNotification(context, bannerConfig)
                }

                // The poller cancels itself from inside its own run once the app has opened.
                view.scheduledTask?.cancel(true)
            } catch (e: Exception) {
                Plog.e("Could not launch client app due to: $e")
            }
        }

        /** Handles what to do when [BannerView] install button was clicked
         * */
        private fun onButtonClick(view: BannerView, bannerConfig: BannerConfiguration, v: View) {
            // Tapping is tracked on the background executor before the launch attempt, whatever
            // the launch outcome.
            view.executor.submit {
                trackBannerTapped(bannerConfig)
            }

            // attempt to launch the client app
            try {
                view.context.startActivity(view.intent)
            } catch (e: Exception) {
                // could not launch client app, probably not installed
                Plog.e("Could not launch client app due to: $e")
                Plog.v("Will direct to play store to download")

                // fall back to the play store page of the client app
                val pluginIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + bannerConfig.androidAppId)
                )
                // Opens the store page for androidAppId. The polling started next opens the app
                // once it is installed.
                view.context.startActivity(pluginIntent, null)
                view.startInstallPolling(bannerConfig)
            }
        }

        /** Tracks that the banner was tapped or clicked
         * */
        private fun trackBannerTapped(bannerConfig: BannerConfiguration) {
            // Does nothing if Pointr or its analytics manager is unavailable.
            Pointr.getPointr()?.analyticsManager?.addBannerTappedEvent(bannerConfig.androidAppName)
        }

        /** Shows the app banner view and modifies its content to match the fetched configuration
         * */
        private fun showBanner(view: BannerView, binding: BannerLayoutBinding, bannerConfig: BannerConfiguration) {
            // Enablement is checked again here because the posted runnable may run before or after
            // mapWidget is set.
            if (view.mapWidget?.get()?.widgetConfig?.isAppBannerEnabled == true) {
                binding.banner.visibility = View.VISIBLE
                binding.bannerAppNameText.text = bannerConfig.androidAppName
                binding.bannerHeaderText.text = bannerConfig.androidPromotionText
                binding.bannerDescriptionText.text = bannerConfig.androidAppDescription

                bannerConfig.androidAppIcon.let { bannerIcon ->
                    // when client did not specify a banner icon
                    if (bannerIcon.isEmpty()) {
                        view.binding?.bannerIconLoader?.visibility = View.GONE
                        view.binding?.bannerIcon?.visibility = View.VISIBLE
                    } else {
                        // The loader stays visible until one of the Glide listener callbacks below
                        // swaps it back for the icon.
                        view.binding?.bannerIconLoader?.visibility = View.VISIBLE
                        view.binding?.bannerIcon?.visibility = View.GONE

                        // decode image
                        view.binding?.bannerIcon?.let { iconImageView ->
                            Glide.with(view.context)
                                .load(bannerConfig.androidAppIcon)
                                .error(R.drawable.poi_failed_image)
                                .apply(RequestOptions().override(
                                    view.context.resources.getDimensionPixelSize(R.dimen.poi_logo_image_width),
                                    view.context.resources.getDimensionPixelSize(R.dimen.poi_logo_image_height)
                                ))
                                .centerCrop()
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        view.binding?.bannerIconLoader?.visibility = View.GONE
                                        view.binding?.bannerIcon?.visibility = View.VISIBLE

                                        Plog.w("There was an error loading the banner icon. Ex: ${e?.message}")

                                        // Returning false lets Glide go on to put the error
                                        // drawable into the image view.
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        view.binding?.bannerIconLoader?.visibility = View.GONE
                                        view.binding?.bannerIcon?.visibility = View.VISIBLE

                                        Plog.v("Banner icon successfully loaded")

                                        // Returning false lets Glide set the loaded drawable into
                                        // the target as usual.
                                        return false
                                    }
                                })
                                .into(iconImageView)
                        }
                    }
                }

                // finally, configure the install button
                view.setupButton(bannerConfig)
            } else {
                Plog.i("Banner is not enabled from configuration. Will hide the banner view")
                // The card is hidden and setupButton is not called, so the install button gets no
                // click handler.
                binding.banner.visibility = View.GONE
            }
        }

        /**
         * Hides the banner view and tracks the dismissal in the background
         */
        private fun hideBanner(binding: BannerLayoutBinding, view: BannerView) {
            // Only the card inside the layout is set to GONE; the BannerView itself keeps its
            // visibility.
            binding.banner.visibility = View.GONE
            view.executor.submit {
                trackBannerDismissed()
            }
        }

        /**
         * Tracks that the banner was dismissed
         */
        private fun trackBannerDismissed() {
            // Runs on the executor thread. A null Pointr or configuration manager throws here, and
            // the Future returned by submit keeps the exception.
            val pointr = Pointr.getPointr()!!
            val bannerConfig: BannerConfiguration = pointr.configurationManager!!.globalConfiguration.bannerConfiguration
            pointr.analyticsManager?.addBannerDismissedEvent(bannerConfig.androidAppName)
        }
    }
}
