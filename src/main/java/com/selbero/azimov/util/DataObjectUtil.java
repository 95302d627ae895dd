package com.selbero.azimov.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Sync;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Simple utility class used by all things related to DataObject instances.
 */
public class DataObjectUtil {

    private static final String SCHEDULE = "schedule";
    private static final String INDEX = "index";

    /**
     * Check if an object inherits from Event
     *
     * @param data to be checked
     *
     * @return boolean indicating is the passed in object was an
     * event or not.
     */
    public static boolean isEvent(DataObject data) {
        return data instanceof Event;
    }

    /**
     * Check if the object is an Index
     *
     * @param data the DataObject instance to be checked
     *
     * @return a boolean indicating of the object inherits from Index or not
     */
    public static boolean isIndex(DataObject data) {
        return data instanceof Index;
    }


    /**
     * Check if an object is a Venue
     *
     * @param data the object to test
     * @return boolean indicating whether the object is a venue or not
     */
    public static boolean isVenue(DataObject data) {
        return data instanceof Venue;
    }


    /**
     * Check if an object is an attendee
     *
     * @param data the potential attendee
     *
     * @return boolean indicating whether the object is an attendee or not
     */
    public static boolean isAttendee(DataObject data) {
        return data instanceof Attendee;
    }

    /**
     * Get the Venue instance from an object. If can be obtained, we create
     * a Venue instance to return from an Event or an Index that might have
     * the info. Otherwise, we return null.
     *
     * @param data the type of data to obtain the Venue from.
     * @return null or the Venue if we search from a presumably related object.
     */
    public static Venue getVenueFromObject(DataObject data) {

        Venue venue = null;
        if (isVenue(data)) {
            venue = (Venue) data;
        } else if (isEvent(data)) {
            venue = new Venue(((Event) data).venueSerial());
        } else if (isIndex(data)) {
            // A venue reference of zero or less means no venue, so null is returned. Events are
            // wrapped without any such check.
            long venueSerial = ((Index) data).venueRef();
            if (venueSerial > 0) {
                venue = new Venue(venueSerial);
            }
        }
        return venue;
    }

    /**
     * Method to check if the object is a Meeting.
     *
     * @param data the object to test.
     * @return a bool indicating if the object is a Meeting.
     */
    public static boolean isMeeting(DataObject data) {
        return data instanceof Meeting;
    }

    /**
     * Get the short text representation for the datatype.
     *
     * @param type the data type.
     * @return the 1-2 letter short notation for the datatype passed in.
     */
    public static String getShortTypeFromType(String type) {
        // Matching ignores case, but an unknown type is returned as given, not lowercased. A null
        // type throws a NullPointerException.
        switch (type.toLowerCase()) {
            // "schedule" and "event" both map to the event short type.
            case SCHEDULE:
            case "event":
                return "e";
            case INDEX:
            case "event_type":
                return "et";
            case "venue":
                return "v";
            case "attendee":
                return "a";
            default:
                return type;
        }
    }

    /**
     * Get the object by the type and the serial number (UID).
     *
     * @param type   string used to wrap the the type of thing.
     * @param serial the serial number as defined in Azimov.
     * @return the correct object based on the area type passed in.
     * Null in case of an unknown type.
     */
    public static DataObject getObject(String type, long serial) {

        DataObject result = null;

        // Unlike getShortTypeFromType this match is case sensitive, and "schedule" is not
        // accepted. Unknown types return null.
        switch (type) {
            case "event":
                result = new Event(serial);
                break;

            case INDEX:
            case "event_type":
                result = new Index(serial);
                break;

            case "venue":
                result = new Venue(serial);
                break;

            case "meeting":
                result = new Meeting(serial);
                break;

            case "attendee":
                result = new Attendee(serial);
                break;
        }

        return result;
    }

    /**
     * Method to get a random serial number for any given type of data object.
     * If the data object does not exist, we simply return -1 as the serial number.
     *
     * @param type the data object type.
     * @return the serial number selected randomly from all the existing ones.
     * If none exists the serial number is returned as '-1'
     */
    public static String getRandomSerialForType(DataObjectType type) {
        switch (type) {
            case EVENT:
                return getRandomSerialForEvent();
            case ATTENDEE:
                return getRandomSerialForAttendee();
            default:
                return getRandomSerialForAnyType(type);
        }
    }

    private static String getRandomSerialForEvent() {
        // "-1" is the result when there are no rows, matching the documented contract.
        String serial = "-1";
        SqlQuery sqlQuery = new EventsQueryBuilder()
                .withIsWhatson(true)
                .withOrderBy("RANDOM() LIMIT 1")
                .getSqlQuery();
        final Cursor cursor = Database.getDB().query(sqlQuery);

        try {
            if (cursor != null && cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return serial;
    }

    private static String getRandomSerialForAttendee() {
        SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
        if (db == null) {
            return "-1";
        }

        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.sqlAppend("SELECT DISTINCT a.serial AS _id FROM attendee a ");
        // The permission joins are added only when the tables exist. The later permission filter
        // depends on the alias p, so the two blocks must stay in step.
        boolean permissionTableExists = Attendee.permissionTablesExist();

        if (permissionTableExists) {
            sqlQuery.sqlAppend(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee ");
            sqlQuery.sqlAppend(" LEFT JOIN permission AS p ON p.serial = apl.permission");
        }

        sqlQuery.sqlAppend(" WHERE a.active = 1");
        sqlQuery.sqlAppend(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        if (permissionTableExists) {
            // Attendees with no permission links still pass because of the LEFT JOIN that yields a
            // NULL p.permission.
            sqlQuery.sqlAppend(" AND (p.permission IN ('" + TextUtils.join("','", Sync.getPermissions()) + "') OR p.permission IS NULL)");
        }
        sqlQuery.sqlAppend(" ORDER BY RANDOM() LIMIT 1");
        String serial = "-1";
        try (Cursor cursor = db.rawQuery(sqlQuery.getSql(), sqlQuery.getSqlArgs())) {
            if (cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        }
        return serial;
    }

    private static String getRandomSerialForAnyType(DataObjectType type) {
        String serial = "-1";
        // The table name comes from the enum constant's name, so each DataObjectType handled here
        // must match a table holding a serial column.
        final Cursor cursor = Database.getDB().query("SELECT serial FROM " + type.name() + " ORDER BY RANDOM() LIMIT 1");
        try {
            if (cursor != null && cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serial;
    }
}
