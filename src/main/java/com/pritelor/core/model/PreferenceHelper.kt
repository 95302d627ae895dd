package com.pritelor.core.model

import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.services.Sync

/**
 * Class to allow mocking of preference access
 */
open class PreferenceHelper {

    /**
     * Return PrefsGlobal preference
     */
    open fun getPrefsGlobal(): Preference {
        return PrefsGlobal.getInstance()
    }


    /**
     * Return Sync preference
     */
    open fun getSyncPreference(): Preference {
        return Sync.preference
    }

    /**
     * Return Sync preference; the event is not used
     */
    open fun getSyncPreference(event: String): Preference {
        // Returns the same preference for every event argument.
        return Sync.preference
    }

    /**
     * Return Sync extended preference
     */
    open fun getSyncExtPreference(): Preference {
        // Returns the same object as getSyncPreference(); subclasses may override the two
        // separately.
        return Sync.preference
    }
}
