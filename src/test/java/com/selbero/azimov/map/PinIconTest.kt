/*
 * Writes a pin row directly into the persistent_storage database, opens the pin's share dialog on
 * a plain activity, picks the edit entry and then the Flag icon, and reads back the row's resource
 * column. The Google Maps objects the dialog needs are built from Java dynamic proxies, so no map
 * is shown. Each pick runs the main looper before and after the click, so the dialog is shown
 * before the click and its handlers have run after it.
 */
package com.selbero.azimov.map

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.selbero.azimov.R
import com.selbero.azimov.model.PersistentStorage
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A saved pin's icon picked in its edit dialog is stored with the pin. */
@RunWith(RobolectricTestRunner::class)
class PinIconTest {

    @Test
    fun theIconPickedIsSavedWithThePin() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Opening and closing PersistentStorage once creates the database file with its tables, so
        // the raw open below finds user_location.
        PersistentStorage().apply { open(context); close() }
        val db = SQLiteDatabase.openDatabase(context.getDatabasePath("persistent_storage.db").path, null, SQLiteDatabase.OPEN_READWRITE)
        // insert returns the new row id, which is the _id the final query looks up.
        val pinId = db.insert("user_location", null, ContentValues().apply {
            put("title", "Stand B"); put("latitude", 1.0); put("longitude", 2.0); put("resource", "pointr_mark")
        })
        // the map draws the pins through Play Services, absent here: its calls go to stand-ins
        Class.forName("com.google.android.gms.maps.model.BitmapDescriptorFactory").methods
            .first { it.name == "zza" && it.parameterCount == 1 }.let { it.invoke(null, mapsStandIn(it.parameterTypes[0])) }
        // Takes Marker's first one-argument constructor and builds the marker on a proxy of that
        // argument's type.
        val marker = Marker::class.java.constructors.first { it.parameterCount == 1 }
            .let { it.newInstance(mapsStandIn(it.parameterTypes[0])) as Marker }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ShareMarkerUtil.showShareMarkerDialog(activity, marker, pinId, GoogleMap(mapsStandIn(IGoogleMapDelegate::class.java) as IGoogleMapDelegate))
        pick(activity.getString(R.string.edit_pin))
        pick("Flag")

        // Reads the stored resource of the same row after the two picks.
        db.rawQuery("SELECT resource FROM user_location WHERE _id = ?", arrayOf("$pinId")).use {
            it.moveToFirst()
            assertEquals("destination_flag", it.getString(0))
        }
    }

    private fun pick(item: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Matches an entry by its adapter item's text. first throws if no entry has that text.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        // A null view is passed, so the click is identified only by position and id.
        list.performItemClick(null, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers each call by its return type: a fixed position or title for LatLng and String, false
     * or zero for primitives, a nested proxy for com.google interfaces, and null otherwise.
     */
    private fun mapsStandIn(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when {
            method.returnType == LatLng::class.java -> LatLng(1.0, 2.0)
            method.returnType == String::class.java -> "Stand B"
            method.returnType == java.lang.Boolean.TYPE -> false
            method.returnType == java.lang.Float.TYPE -> 0f
            method.returnType == Integer.TYPE -> 0
            // The nested proxy lets chained calls on a returned Maps interface go on instead of
            // meeting null.
            method.returnType.isInterface && method.returnType.name.startsWith("com.google") -> mapsStandIn(method.returnType)
            else -> null
        }
    }
}
