package com.pritelor.core.model

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.Controller
import com.selbero.azimov.util.DebugUtil
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Class to get and set debug settings.
 */
object DebugSettings {

    /**
     * File name of the preferences store; changing it makes every flag fall back to its default.
     */
    private const val NAME = "com.pritelor.core.settings.debug"

    /**
     * Opened on first access, so Controller must already hold a context before any flag is read or
     * written.
     */
    private val preference: SharedPreferences by lazy {
        Controller.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    /**
     * Return the instance of this class
     * @return The [DebugSettings] object
     */
    @JvmStatic
    fun getInstance(): DebugSettings {
        // The object is its own single instance; this lets Java callers use getInstance() in the
        // usual way.
        return this
    }

    /**
     * Flag to enable debug mode
     */
    var debugMode: Boolean by DebugProperty("DEBUG_MODE", false)

    /**
     * Flag to enable instant analytics syncing
     */
    var analyticsInstantSync: Boolean by DebugProperty("DEBUG_ANALYTICS_INSTANT_SYNC", false)

    /**
     * Flag to enable the pointr joystick feature flag
     */
    var pointrJoystickFeature: Boolean by DebugProperty("DEBUG_POINTR_JOYSTICK_TEST_FEATURE", false)

    /**
     * Flag to disable checking the database version
     */
    var debugDisableDbVersionCheck: Boolean by DebugProperty("DEBUG_DISABLE_DB_VERSION_CHECK", DebugUtil.isDebugBuild())

    /**
     * Flag to disable ssl pinning
     */
    var debugDisableSslPinning: Boolean by DebugProperty("DEBUG_DISABLE_SSL_PINNING", DebugUtil.isDebugBuild())

    /**
     * Flag to show coming soon events
     */
    var showComingSoonEvents: Boolean by DebugProperty("SHOW_COMING_SOON_EVENTS", false)

    /**
     * Flag to show hidden feedback
     */
    var showHiddenFeedback: Boolean by DebugProperty("DEBUG_SHOW_HIDDEN_FEEDBACK", false)

    /**
     * Flag to show semantics as keys
     */
    var showSemanticsAsKeys: Boolean by DebugProperty("DEBUG_SEMANTICS_AS_KEYS", false)

    /**
     * Flag to enable age verification debug tools
     */
    var ageVerificationEnableDebug: Boolean by DebugProperty("DEBUG_AGE_VERIFICATION_ENABLE_DEBUG", false)

    /**
     * Test flag: simulate being in an age verification jurisdiction
     */
    var ageVerificationTestAffectedJurisdiction: Boolean by DebugProperty("DEBUG_AGE_VERIFICATION_AFFECTED_JURISDICTION", false)

    /**
     * Test flag: simulate being a minor
     */
    var ageVerificationTestIsMinor: Boolean by DebugProperty("DEBUG_AGE_VERIFICATION_IS_MINOR", false)

    /**
     * Test flag: simulate having consent
     */
    var ageVerificationTestHasConsent: Boolean by DebugProperty("DEBUG_AGE_VERIFICATION_HAS_CONSENT", false)

    /**
     * Flag to determine if debug mode or debug build
     */
    val debugModeOrBuild: Boolean
        get() = debugMode || DebugUtil.isDebugBuild()

    /**
     * Property delegate storing a debug setting in the shared preferences
     */
    private class DebugProperty(val id: String, val default: Boolean) :
        ReadWriteProperty<DebugSettings, Boolean> {

        override operator fun getValue(thisRef: DebugSettings, property: KProperty<*>): Boolean {
            // A key never written returns the default given at the declaration, so the two
            // build-dependent flags follow DebugUtil.isDebugBuild() until someone sets them.
            return thisRef.preference.getBoolean(id, default)
        }

        override operator fun setValue(thisRef: DebugSettings, property: KProperty<*>, value: Boolean) {
            // apply() writes to disk asynchronously; the new value is visible to later reads at
            // once, but a crash before the write finishes can lose it.
            thisRef.preference.edit().putBoolean(id, value).apply()
        }

    }
}
