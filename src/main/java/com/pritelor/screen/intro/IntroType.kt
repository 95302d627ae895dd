package com.pritelor.screen.intro

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selbero.azimov.model.Intro
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import java.util.Locale

/**
 * The kind of an intro page, by its type value in the schedule database's intro table ("login",
 * "web", ...). An unknown value is refused with IllegalArgumentException, as an enum's valueOf would.
 * The empty value gives the type that only lists [getAllowedActionTypes].
 */
open class IntroType(value: String) {

    private val name: String = value.uppercase(Locale.US)

    init {
        require(name.isEmpty() || name in NAMES) { "Unknown intro type: $value" }
    }

    fun name(): String = name

    open fun isEnabled(): Boolean = true

    /** The types the app shows intros of. */
    open val getAllowedActionTypes: List<IntroType>
        get() = NAMES.map { IntroType(it) }

    /**
     * What the page's action button does: login opens the login, push/location/microphone ask for
     * their permission (asked through the pager, [fragment]'s parent, which takes the answers and
     * moves on), beacon hands over to [onRequestBeaconPermissions]; the other types, and a
     * permission given already, go to the next page.
     */
    @Suppress("DEPRECATION")
    open fun takeAction(fragment: Fragment, onRequestBeaconPermissions: OnRequestBeaconPermissionsListener?) {
        val host = fragment.parentFragment ?: fragment
        when (name) {
            "LOGIN" -> fragment.activity?.let { AttendeeApi.getInstance().login(it, null) }
            "PUSH" -> Intro.pushNotificationHelper.enable(host) { allowed ->
                if (allowed != null) nextPage()
            }
            "LOCATION" -> requestOrNext(
                host,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_REQUEST
            )
            "BEACON" -> onRequestBeaconPermissions?.onRequestBeaconPermissions()
            "MICROPHONE" -> requestOrNext(
                host,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                Intro.microphonePermissionHelper.requestCode
            )
            else -> nextPage()
        }
    }

    @Suppress("DEPRECATION")
    private fun requestOrNext(host: Fragment, permissions: Array<String>, requestCode: Int) {
        val context = host.context ?: return
        if (ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            nextPage()
        } else {
            host.requestPermissions(permissions, requestCode)
        }
    }

    private fun nextPage() {
        BusProvider.post(OnNextIntroPage(false))
    }

    override fun equals(other: Any?): Boolean = other is IntroType && other.name == name

    override fun hashCode(): Int = name.hashCode()

    companion object {
        /** The pager's request code of the location asked for push (IntroPagerPresenter). */
        private const val LOCATION_REQUEST = 1011

        private val NAMES = listOf("PLAIN", "LOGIN", "WEB", "PUSH", "LOCATION", "BEACON", "MICROPHONE")

        val LOGIN_TYPE = IntroType("LOGIN")
        val PLAIN_TYPE = IntroType("PLAIN")
    }
}
