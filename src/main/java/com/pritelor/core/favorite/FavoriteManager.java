/*
 * Keeps the event favorites table in step with favorite changes, and maps favorite serials to and
 * from original serials by object type. An event change first updates the row with the event's
 * serial and inserts a new row when none matched. The source decides which sync flags are marked
 * as still to send or as sent. Attendee changes are passed on to AttendeeFavorites.
 */
package com.pritelor.core.favorite;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

/**
 * Writes favorite changes to the user database. The source says where a change comes from:
 * 0 the user (to be sent to both syncs), 1 the favorites sync (sent there already), 2 the
 * external sync.
 */
public class FavoriteManager {

    public void updateEventFavorites(SyncFavorite<Event> favorite, int source, String switchMessage) {
        final Event event = favorite.getObject();
        // A favorite without a timestamp is stamped with the current time, stored as a UTC ISO
        // string.
        final Date timestamp = favorite.getTimestamp() != null ? favorite.getTimestamp() : new Date();
        UserDatabaseSyncAccess.withSafeDb(EventFavorites.TAG, "updateEventFavorites", (db) -> {
            final ContentValues values = new ContentValues();
            values.put(EventFavorites.COL_ACTIVE, favorite.getValue());
            values.put(EventFavorites.COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(timestamp));
            // Source 0 sets both flags to 0 (still to send). Source 1 sets only the favorites-sync
            // flag to 1, and source 2 only the external flag to 1, leaving the other flag as it
            // was. Any other source touches neither flag.
            if (source == 0 || source == 1) {
                values.put(EventFavorites.COL_SYNCHRONISED, source == 0 ? 0 : 1);
            }
            if (source == 0 || source == 2) {
                values.put(EventFavorites.COL_SYNCHRONISED_EXT, source == 0 ? 0 : 1);
            }
            final String eventCode = eventCode();
            // When no row has the serial, the same values plus serial, event code and title are
            // inserted, so the row is created on its first change. For example, source 1 on a new
            // event inserts it with the favorites flag at 1 and the external flag left to the
            // column's default.
            if (db.update(EventFavorites.TABLE_NAME, values, EventFavorites.COL_SERIAL + " = ?",
                    new String[]{String.valueOf(event.serial())}) == 0) {
                values.put(EventFavorites.COL_SERIAL, event.serial());
                values.put(EventFavorites.COL_PID, eventCode);
                values.put(EventFavorites.COL_TITLE, event.name());
                db.insert(EventFavorites.TABLE_NAME, null, values);
            }
            return null;
        });
    }

    public void addAttendee(long serial, int syncValue, int value, String timestamp, int source) {
        AttendeeFavorites.addAttendee(serial, syncValue, value, timestamp, source);
    }

    /**
     * Builds a model object of the type only to read its original serial. An unmapped type gives
     * null.
     */
    public String getOriginalSerialFromSerial(FavoriteSyncApi.FavoriteObjectType type, long serial) {
        final DataObject object = objectOf(type, serial);
        return object == null ? null : object.original_serial();
    }

    public long getSerialFromOriginalSerial(FavoriteSyncApi.FavoriteObjectType type, String originalSerial) {
        // The object is built with NO_SERIAL only for its table name, which the lookup by original
        // serial needs. An unmapped type gives NO_SERIAL.
        final DataObject object = objectOf(type, DataObject.NO_SERIAL);
        return object == null ? DataObject.NO_SERIAL : DataObject.getSerial_from_originalSerial(object.getTableName(), originalSerial);
    }

    /**
     * Maps the four favorite types to their model objects; any other type gives null.
     */
    private static DataObject objectOf(FavoriteSyncApi.FavoriteObjectType type, long serial) {
        switch (type) {
            case event:
                return new Event(serial);
            case index:
                return new Index(serial);
            case venue:
                return new Venue(serial);
            case attendee:
                return new Attendee(serial);
            default:
                return null;
        }
    }

    private static String eventCode() {
        final String code = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // Null and empty codes both become the empty string, so the pid value written on insert is
        // never null.
        return TextUtils.isEmpty(code) ? "" : code;
    }
}
