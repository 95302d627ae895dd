package com.pritelor.core.encryption

import android.content.Context
import com.pritelor.core.AppComponent
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.SharedPreference

/**
 * Private storage for credentials and database keys, one store per group (event code): kept in
 * the app's private preferences, apart from the ordinary ones.
 */
class SecureStorage(private val context: Context) : AppComponent {

    fun getPreference(group: String): Preference = GroupPreference(context, group)

    /** Removes everything stored for the group. */
    fun removePreference(group: String) {
        GroupPreference(context, group).clearAll()
    }

    private class GroupPreference(context: Context, group: String) : SharedPreference(
        context.getSharedPreferences("secure_storage_$group", Context.MODE_PRIVATE)
    )
}
