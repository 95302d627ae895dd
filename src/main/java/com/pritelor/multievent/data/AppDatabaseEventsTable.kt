package com.pritelor.multievent.data

/**
 * The app database's events table: the cluster's events as EventStore keeps them. The projection's
 * order is the one EventStore reads by index; three positions it skips are left empty.
 */
object AppDatabaseEventsTable {
    const val tableName = "events"

    @JvmField
    val EVENTS_PROJECTION = arrayOf(
        "id", "title", "start_date_tz", "end_date_tz", "tz", "city", "country", "gps_lat", "gps_lng",
        "picture_url", "picture_thumb", "background_image_url", "description", "website", "venue", "active",
        "NULL AS unused_16", "original_id", "original_code", "registration_link", "NULL AS unused_20",
        "password_reset_page_url", "auth_url", "auth_token", "login_required", "extra", "magic_link_enabled",
        "access_timestamp", "featured", "NULL AS unused_29", "private_codes", "min_app_version"
    )

    const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $tableName (id TEXT PRIMARY KEY, title TEXT, " +
        "start_date_tz TEXT, end_date_tz TEXT, tz TEXT, city TEXT, country TEXT, gps_lat REAL, gps_lng REAL, " +
        "picture_url TEXT, picture_thumb TEXT, background_image_url TEXT, description TEXT, website TEXT, " +
        "venue TEXT, active INTEGER, original_id TEXT, original_code TEXT, registration_link TEXT, " +
        "password_reset_page_url TEXT, auth_url TEXT, auth_token TEXT, login_required INTEGER, extra TEXT, " +
        "magic_link_enabled INTEGER, access_timestamp TEXT, featured INTEGER, private_codes TEXT, " +
        "min_app_version TEXT)"
}
