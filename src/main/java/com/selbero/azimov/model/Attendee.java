/*
 * Represents one attendee row in the attendee database that AttendeeDbUtil.currentAttendeeDb()
 * returns, and builds cursor loaders that list and search attendees. Every loader starts from
 * active rows with non-empty first and last names, then adds optional category, top-filter,
 * serial, display-type and permission conditions, binding values in the same order as their
 * placeholders. Instance methods hydrate names and picture lazily and resolve data extensions from
 * the local table, aux web data or the current user's sync data. Nearly every method returns null,
 * -1 or an empty loader when no attendee database is open, and a static listener set relays
 * database-update notifications.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"JavaDoc", "unused"})
public class Attendee extends DataObject {
	private static final String TAG = "Attendee";
	public static final String TYPE = "attendee";
	// The short type "a" is bound as table_name in the aux data query and appears as the constant
	// 'a' in the extension and details_display queries.
	public static final String TYPE_SHORT = "a";
	public static final String TABLE_NAME = "attendee";

	public static final String PERMISSION_TABLE_NAME = "permission";
	public static final String PERMISSION_LINKS_TABLE_NAME = "attendee_permission_links";

	// Fills the name fields and picture URL of the attendee passed to run; mName joins first and
	// last name with one space only when the last name is non-null, so first "Ana" with last name
	// null gives "Ana".
	private static final RowQuery HYDRATE_QUERY = new RowQuery("SELECT first_name, last_name, picture_url FROM "+ TABLE_NAME +" WHERE serial = ?1") {
		@Override protected void onRow(DataObject obj, Cursor cursor) throws SQLException {
			Attendee assignment = (Attendee)obj;
			assignment.mFirstName = SqliteDB.string(cursor, 0, null);
			assignment.mLastName = SqliteDB.string(cursor, 1, null);
			if (assignment.mLastName != null) {
				assignment.mName = assignment.mFirstName + " " + assignment.mLastName;
			} else {
				assignment.mName = assignment.mFirstName;
			}
			assignment.mPicture_url = SqliteDB.string(cursor, 2, null);
		}
		@Override protected SQLiteDatabase getDb() { return AttendeeDbUtil.currentAttendeeDb(); }
	};

	// Indexes into the list loaders' SELECT order: _id (serial), first_name, last_name,
	// picture_url, subtitle.
	public static int COLUMN_SERIAL = 0;
	public static int COLUMN_FIRST_NAME = 1;
	public static int COLUMN_LAST_NAME = 2;
	public static int COLUMN_PICTURE_URL = 3;
	public static int COLUMN_SUBTITLE = 4;

	// Set only by HYDRATE_QUERY, which is why firstName() and lastName() call hydrate() before
	// reading them.
	String mFirstName;
	String mLastName;


	public Attendee(long serial) {
		super(serial);
	}

	// Wraps whichever attendee database is current at call time, or returns null when none is
	// open.
	@Override protected SqliteDB getSqliteDB() {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		return db == null ? null : new SqliteDB(db);
	}

	public static final String KEY_SERIAL = "com.selbero.azimov.model.Attendee.KEY_SERIAL";

	// Posts a new Attendee for the serial through ReplaceInfoUtil without checking that the row
	// exists.
	public static void launchDetailsPageFromAttendeeSerial(long serial) {
		final Attendee attendee = new Attendee(serial);
		ReplaceInfoUtil.post(attendee);
	}

	// Returns null when no database is open or no row matches; if several rows match, the loop
	// keeps the last one read.
	public static String getOriginalSerial_from_serial (long serial) {

		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		String original_serial = null;
		if (db == null)
			return null;

		SqlQuery.Builder builder = new SqlQuery.Builder();
		builder.setProjection(new String[] {"original_serial"});
		builder.setTables(TABLE_NAME);
		SqlQuery query = builder.build();
		query.sqlAppend(" WHERE serial = '" + serial+"'");

		Cursor cursor = db.query(query.getSql());
		while(cursor.moveToNext())
			original_serial = cursor.getString(0);
		DatabaseUtil.closeCursor(cursor);

		return original_serial;
	}

	// Category -1 means no category join, and a null serial list means no serial filter.
	public static SqlCursorLoader getAttendeesCursorLoader(Context context, long category, String top_filters_in) {
		return getAttendeesCursorLoader(context, category, null, top_filters_in);
	}

	public static SqlCursorLoader getAttendeesCursorLoader(Context context, String serialsIN) {
		return getAttendeesCursorLoader(context, -1, serialsIN, null);
	}

	// Delegates to the type-filtered loader with no category, so types_list must not be null
	// there.
	public static SqlCursorLoader getAttendeesCursorLoader(Context context, String serialsIN, String[] types_list) {
		return getAttendeesFromTypesCursorLoader(context, -1, serialsIN, types_list);
	}

	// Placeholder arguments are appended in the order their "?" appear in the SQL (category, then
	// top filters, then permissions); reordering the appends would bind values to the wrong
	// conditions.
	public static SqlCursorLoader getAttendeesCursorLoader(Context context, long category, String serialsIN, String top_filters_in) {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null)
			return SqlCursorLoader.emptyLoader(context);

		// The serial is aliased as _id because Android cursor adapters require a column of that
		// name.
		SqlQuery query = new SqlQuery();
		query.sqlAppend(
				"SELECT DISTINCT a.serial AS _id, " +
						"a.first_name, " +
						"a.last_name, " +
						"a.picture_url, " +
						"a.subtitle " +
				"FROM " + TABLE_NAME + " a ");
		if (category != -1)	{
			query.sqlAppend(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
			query.sqlArgsAppend(Long.toString(category));
		}
		// The comma-separated uids are split and bound one by one, so "4,9" becomes "IN ( ?,? )"
		// with arguments "4" and "9".
		if (!TextUtils.isEmpty(top_filters_in)) {
			query.sqlAppend(" JOIN attendee_top_filter atf ON atf.uid = a.attendee_top_filter_ref AND atf.uid IN ( " + bindList(query, Arrays.asList(top_filters_in.split(","))) + " )");
		}

		// Permission joins and the permission filter are added only when both permission tables
		// exist, so databases lacking them still query.
		boolean permissionFeatureEnabled = permissionTablesExist();
		if (permissionFeatureEnabled) {
			// LEFT JOIN keeps attendees with no permission link; their p.permission is null, which
			// the later filter accepts.
			query.sqlAppend(" LEFT JOIN " + PERMISSION_LINKS_TABLE_NAME + " AS apl ON a.serial = apl.attendee " +
					" LEFT JOIN " + PERMISSION_TABLE_NAME + " AS p ON p.serial = apl.permission");
		}

		query.sqlAppend(" WHERE a.active = 1");
		query.sqlAppend(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

		// serialsIN is pasted into the SQL as text, so callers pass a ready list such as "3,5,8".
		if (serialsIN != null) {
			query.sqlAppend(" AND " + "a.serial IN (" + serialsIN + ")");
		}
		if (permissionFeatureEnabled) {
			// An attendee passes when any linked permission is in the user's list or it has none;
			// DISTINCT collapses the duplicate rows produced by several links.
			query.sqlAppend(" AND (p.permission IN (" + bindList(query, Sync.getPermissions()) + ") OR p.permission IS NULL)");
		}

		query.sqlAppend(" ORDER BY a.sort_order COLLATE NOCASE");
		return new SqlCursorLoader(context, query, db);
	}


	@Override public String getNavPath() {
		return "/attendee";
	}

	// Same query shape as getAttendeesCursorLoader without the top filter, plus a NOT IN list of
	// serials to exclude.
	public static SqlCursorLoader getAttendeesCursorLoaderByActive(Context context, long category, String onlyActiveIn, String serialsNI) {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null) {
			return SqlCursorLoader.emptyLoader(context);
		}

		SqlQuery query = new SqlQuery();
		query.sqlAppend(
				"SELECT DISTINCT a.serial AS _id, " +
						"a.first_name, " +
						"a.last_name, " +
						"a.picture_url, " +
						"a.subtitle " +
				"FROM " + TABLE_NAME + " a ");
		if (category != -1)	{
			query.sqlAppend(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
			query.sqlArgsAppend(Long.toString(category));
		}

		boolean permissionFeatureEnabled = permissionTablesExist();
		if (permissionFeatureEnabled) {
			query.sqlAppend(" LEFT JOIN " + PERMISSION_LINKS_TABLE_NAME + " AS apl on apl.attendee = a.serial " +
					" LEFT JOIN " + PERMISSION_TABLE_NAME + " AS p ON p.serial = apl.permission");
		}

		query.sqlAppend(" WHERE a.active = 1");
		query.sqlAppend(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

		if (onlyActiveIn != null) {
			query.sqlAppend(" AND " + "a.serial IN (" + onlyActiveIn + ")");
		}
		if (serialsNI != null) {
			query.sqlAppend(" AND " + "a.serial NOT IN (" + serialsNI +")");
		}
		if (permissionFeatureEnabled) {
			query.sqlAppend(" AND (p.permission IN (" + bindList(query, Sync.getPermissions()) + ") OR p.permission IS NULL)");
		}

		query.sqlAppend("ORDER BY a.sort_order COLLATE NOCASE");
		return new SqlCursorLoader(context, query, db);
	}

	// Restricts rows to the given details_display_type values; an empty array adds no type
	// condition.
	public static SqlCursorLoader getAttendeesFromTypesCursorLoader(Context context, long category, String onlyActiveIn, String[] types_list) {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null) return SqlCursorLoader.emptyLoader(context);

		SqlQuery query = new SqlQuery();
		query.sqlAppend(
				"SELECT DISTINCT a.serial AS _id, " +
						"a.first_name, " +
						"a.last_name, " +
						"a.picture_url, " +
						"a.subtitle " +
				"FROM " + TABLE_NAME + " a ");
		if (category != -1)	{
			query.sqlAppend(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
			query.sqlArgsAppend(Long.toString(category));
		}

		boolean permissionFeatureEnabled = permissionTablesExist();
		if (permissionFeatureEnabled) {
			query.sqlAppend(" LEFT JOIN " + PERMISSION_LINKS_TABLE_NAME + " AS apl ON a.serial = apl.attendee " +
					" LEFT JOIN " + PERMISSION_TABLE_NAME + " AS p ON p.serial = apl.permission");
		}

		query.sqlAppend(" WHERE a.active = 1");
		query.sqlAppend(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

		if (types_list.length > 0) {
			query.sqlAppend(" AND a.details_display_type IN (" + bindList(query, Arrays.asList(types_list)) + ")");
		}
		if (onlyActiveIn != null) {
			query.sqlAppend(" AND " + "a.serial IN (" + onlyActiveIn + ")");
		}
		if (permissionFeatureEnabled) {
			query.sqlAppend(" AND (p.permission IN (" + bindList(query, Sync.getPermissions()) + ") OR p.permission IS NULL)");
		}

		query.sqlAppend(" ORDER BY a.sort_order COLLATE NOCASE");
		return new SqlCursorLoader(context, query, db);
	}

	// Builds "?,?,…" with one placeholder per value and appends each value as an argument in
	// order, so ["a","b"] yields "?,?"; String.valueOf turns a null element into "null".
	private static String bindList(SqlQuery query, Iterable<String> values) {
		StringBuilder placeholders = new StringBuilder();
		for (String value : values) {
			if (placeholders.length() > 0) placeholders.append(",");
			placeholders.append("?");
			query.sqlArgsAppend(String.valueOf(value));
		}
		// With no values a single "?" bound to "" keeps "IN (?)" valid SQL, so the condition
		// matches only empty-string values instead of failing to parse.
		if (placeholders.length() == 0) {
			placeholders.append("?");
			query.sqlArgsAppend("");
		}
		return placeholders.toString();
	}

	// Reuses one compiled statement, rebinding the table name for each count; it returns true only
	// when both tables exist, false on any SQLiteException, and closes the statement in finally.
	public static boolean permissionTablesExist() {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null) return false;

		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement("SELECT COUNT(*) FROM sqlite_master WHERE type = \"table\" AND tbl_name = ?");

			statement.bindString(1, PERMISSION_TABLE_NAME);
			boolean permissionTableExists = statement.simpleQueryForLong() > 0;

			statement.bindString(1, PERMISSION_LINKS_TABLE_NAME);
			boolean linksTableExists = statement.simpleQueryForLong() > 0;

			return permissionTableExists && linksTableExists;
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	// Returns -1 when no database is open or nothing matches; a null argument becomes the text
	// "null" through String.valueOf, and the last matching row wins.
	public static long getSerial_from_originalSerial (String original_serial) {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		long serial = -1;
		if (db == null)
			return -1;

		SqlQuery.Builder builder = new SqlQuery.Builder();
		builder.setProjection(new String[] {"serial"});
		builder.setTables(TABLE_NAME);
		SqlQuery query = builder.build();
		// escape single quotes so the value stays inside the SQL string literal
		query.sqlAppend(" WHERE original_serial = '" + String.valueOf(original_serial).replace("'", "''") + "'");

		Cursor cursor = db.query(query.getSql());
		while(cursor.moveToNext())
			serial = cursor.getLong(0);
		DatabaseUtil.closeCursor(cursor);

		return serial;
	}

	/**
	 * Scores each attendee's "search" column against the search term and its
	 * whitespace-separated parts, returning matches ordered by score.
	 */
	@SuppressWarnings("SameParameterValue")
	public static SqlCursorLoader searchAttendeesLoader(Context context, String searchIN, String[] types_list) {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null)
			return SqlCursorLoader.emptyLoader(context);

		// the term is placed inside double-quoted SQL strings, so embedded quotes are doubled
		searchIN = searchIN.replace("\"", "\"\"");

		SqlQuery query = new SqlQuery();

		// SQLite's LIKE(X, Y) equals Y LIKE X and yields 1 or 0, so each term adds its weight when
		// matched; "%%" in the format becomes "%". For term "ann" and search "ann smith": "ann %"
		// 140 plus "ann%" 75 plus "%ann%" 25 gives 240.
		String score = "";
		String bug = "";
		score += String.format(" LIKE(\"%1$s\", search) * 300 + \n", searchIN);
		score += String.format(" LIKE(\"%1$s %%\", search) * 140 + \n", searchIN);
		score += String.format(" LIKE(\"%% %1$s %%\", search) * 120 + \n", searchIN);
		score += String.format(" LIKE(\"%% %1$s\", search) * 80 + \n", searchIN);
		score += String.format(" LIKE(\"%1$s%%\", search) * 75 + \n", searchIN);
		score += String.format(" LIKE(\"%%%1$s\", search) * 50 + \n", searchIN);
		score += String.format(" LIKE(\"%%%1$s%%\", search) * 25 ", searchIN);

		String subquerySearch = "";

		// A row qualifies when search contains the whole term anywhere; multi-word terms add an OR
		// condition per part below.
		subquerySearch += String.format("search LIKE \"%%%1$s%%\" \n", searchIN);
		boolean found = Pattern.compile("\\s").matcher(searchIN).find();
		if (found) {
			// if specific search and has multiple
			String[] searches = searchIN.split("\\s");
			for (String item : searches) {
				// Splitting on single whitespace characters yields empty parts for repeated
				// spaces, which are skipped so they add no "%%" condition that would match every
				// row.
				if (item.isEmpty()) continue;
				// For "ann lee", each of "ann" and "lee" adds 25 when contained, on top of the
				// whole-term weights.
				score += String.format(" + LIKE(\"%%%1$s%%\", search) * 25", item);
				subquerySearch += String.format(" OR search LIKE \"%%%1$s%%\" \n", item);
			}
		}

		String where = "";

		// The permission arguments are bound before the type arguments, matching the order in
		// which where and types are placed in the final SQL.
		boolean permissionFeatureEnabled = permissionTablesExist();
		if (permissionFeatureEnabled) {
			where = " AND (p.permission IN (" + bindList(query, Sync.getPermissions()) + ") OR p.permission IS NULL)";
		}

		String table = TABLE_NAME;
		String linksTable = PERMISSION_LINKS_TABLE_NAME;
		String permissionsTable = PERMISSION_TABLE_NAME;
		String join = "";
		if (permissionFeatureEnabled) {
			join = " LEFT JOIN " + linksTable + " AS apl ON a.serial = apl.attendee  LEFT JOIN " + permissionsTable + " AS p ON p.serial = apl.permission";
		}

		String types = "";
		if (types_list != null && types_list.length > 0) {
			types = " AND details_display_type IN (" + bindList(query, Arrays.asList(types_list)) + ")";
		}

		// The inner query computes bonus and orders by it then last name; the outer DISTINCT
		// projects the list columns plus bonus.
		bug = "SELECT DISTINCT serial AS _id, first_name, last_name, picture_url, subtitle, bonus FROM " +
				"(SELECT *, " +
				score + " + 0 AS bonus " +
				" FROM  " + table + " AS a" + join + " WHERE a.active = 1 AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> ''  AND (" +
				subquerySearch +
				")" + where + types +
				" ORDER BY bonus DESC, last_name COLLATE NOCASE ASC" +
				")";
		// An empty or non-numeric limit leaves -1 (the fallback passed to parseInteger) and no
		// LIMIT clause; "20" appends " LIMIT 20".
		String limit = CONFIG.searchResultsLimit();
		int limit_number = -1;
		if (Util.hasValue(limit)) {
			limit_number = MathUtil.parseInteger(limit, -1);
		}
		if (limit_number > -1) {bug += " LIMIT " + limit_number;}

		query.sqlAppend(bug);

		// Logs the full SQL, including the search term, at verbose level.
		Log.v(TAG, "Search: " + bug);
		return new SqlCursorLoader(context, query, db);
	}




	// Without a database open the attendee is left marked not hydrated instead of running the row
	// query.
	@Override protected void do_hydrate() {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null){
			mHydrated = false;
		} else {
			HYDRATE_QUERY.run(this);
		}
	}

	@Override public String getType() {
		return TYPE;
	}

	@Override
	public String getTypeShort() {
		return TYPE_SHORT;
	}



	@Override public String getTableName() {
		return TABLE_NAME;
	}

	// Chooses the source in order: aux web data from the UserData database, a single synthetic row
	// for the current attendee, otherwise the local data_extensions table.
	@Override
	public SqlCursorLoader getDataExtensionsByKeyCursorLoader(final String key) {
		Context context = Controller.getContext();
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null){
			return SqlCursorLoader.emptyLoader(context);
		}

		if (AuxAttendeeSyncApi.isDataExtensionFromWeb()) {
			return new SqlCursorLoader(context, getAuxDataExtensionsByKeySqlQuery(key), UserData.getInstance().getdb());
		}

		if (AttendeeApi.getInstance().getCurrentAttendeeId() == serial()) {

			String userData = Sync.getUserData(key);
			String title = getDetailsDisplayTitle(key);

			SqlQuery query = new SqlQuery();
			// The synthetic row has nine columns like getDataExtensionsByKeySqlQuery: _id 0, the
			// user data value twice, then the display title, then empty strings and 0.
			query.sqlAppend("SELECT 0 as _id, ?, ?, ?, '', '', '', '', 0");
			query.sqlArgsAppend(userData);
			query.sqlArgsAppend(userData);
			query.sqlArgsAppend(title);
			return new SqlCursorLoader(context, query, db);
		}

		SqlQuery query = getDataExtensionsByKeySqlQuery(key);

		return new SqlCursorLoader(Controller.getContext(), query, db);
	}

	// Reads the options JSON of the first details_display row for type 'a' and this key,
	// preferring subtitle_txt, then title_txt, then the key; optString returns "" for missing
	// names, and malformed JSON is logged while the title stays the key.
	private String getDetailsDisplayTitle(String key) {
		String title = key;
		SqliteDB db = Database.getDB();
		if (db != null) {
			SqlQuery query = new SqlQuery();
			query.sqlAppend("SELECT options FROM details_display WHERE type='a' AND data_extension_key = ?");
			query.sqlArgsAppend(key);
			try (Cursor cursor = db.query(query)) {
				if (cursor.moveToFirst()) {
					String data = cursor.getString(0);
					if (!TextUtils.isEmpty(data)) {
						try {
							JSONObject json = new JSONObject(data);
							title = json.optString("subtitle_txt");
							if (TextUtils.isEmpty(title)) {
								title = json.optString("title_txt");
								if (TextUtils.isEmpty(title)) {
									title = key;
								}
							}
						} catch (JSONException e) {
							Log.d(TAG, e.getMessage());
						}
					}
				}
			}
		}
		return title;
	}

	// Lookup order: base class value, then aux web data if still empty, then the current user's
	// sync data only when this is the current attendee; null when no attendee database is open.
	@Override
	public String getDataExtensionByKey(String key) {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		if (db == null){
			return null;
		}
		String ret = super.getDataExtensionByKey(key);
		if (AuxAttendeeSyncApi.isDataExtensionFromWeb() && TextUtils.isEmpty(ret)) {
			ret = this.getAuxDataExtensionByKey(key);
		}

		if (TextUtils.isEmpty(ret) && AttendeeApi.getInstance().getCurrentAttendeeId() == serial()) {
			String data = Sync.getUserData(key);
			if (!TextUtils.isEmpty(data)) {
				return data;
			}
		}

		return ret;
	}

	// Runs inside UserDatabaseSyncAccess.withSafeDb with null as the third argument; a query that
	// throws is logged with the key and yields null, otherwise column 1 (value) of the first row.
	public String getAuxDataExtensionByKey(String key) {
		return UserDatabaseSyncAccess.withSafeDb(TAG, "getAuxDataExtensionByKey", null, (udb) -> {
			SqlQuery query = getAuxDataExtensionsByKeySqlQuery(key);
			Cursor c = null;
			try { c = udb.rawQuery(query.getSql(), query.getSqlArgs()); } catch (Exception e) { Log.w(TAG, "getAuxDataExtensionByKey(" + key + ")"); }
			String rawValue = null;
			if (c != null) {
				if (c.moveToFirst()) rawValue = c.getString(1); //value
				c.close();
			}
			return rawValue;
		});
	}

	// For the current attendee the signed-in profile's picture overrides the database value;
	// without a profile the row's URL is used.
	@Override public String picture_url() {
		if (AttendeeApi.getInstance().isCurrentAttendee(this)) {
			Profile profile = UserManagerExtKt.currentProfile(Product.getInstance().getAppComponent(UserManager.class));
			if (profile != null) {
				return profile.getPictureUrl();
			}
		}
		return picture_url_raw();
	}

	// Bypasses the profile override and returns the value stored by the base class.
	public String picture_url_raw() {
		return super.picture_url();
	}

	@Override public String picture_big_url() {
		if (AttendeeApi.getInstance().isCurrentAttendee(this)) {
			Profile profile = UserManagerExtKt.currentProfile(Product.getInstance().getAppComponent(UserManager.class));
			if (profile != null) {
				return profile.getBigPictureUrl();
			}
		}
		return picture_big_url_raw();
	}

	// Falls back to the small stored picture when the "picture_big_url" extension is empty or
	// missing.
	public String picture_big_url_raw() {
		String url = getDataExtensionByKey("picture_big_url");
		if (TextUtils.isEmpty(url)) return picture_url_raw();
		return url;
	}

	@Override
	protected SqlQuery getDataExtensionsByKeySqlQuery(final String key) {
		SqlQuery query = new SqlQuery();
		// The constants 'a' and -1 fill the type and serial columns so this layout matches the
		// nine columns of the aux query.
		query.sqlAppend("SELECT sort_order as _id, value, title, subtitle, link, picture_url, 'a', serial_ref, -1 FROM data_extensions WHERE key = ? AND serial_ref = ? ORDER BY sort_order");
		query.sqlArgsAppend(key);
		query.sqlArgsAppend(Long.toString(serial()));
		return query;
	}

	protected SqlQuery getAuxDataExtensionsByKeySqlQuery(final String key) {
		SqlQuery query = new SqlQuery();
		// Aux rows are keyed by key, the short type "a" and this attendee's serial, bound in that
		// order.
		query.sqlAppend("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM aux_attendee_data WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
		query.sqlArgsAppend(key);
		query.sqlArgsAppend(getTypeShort());
		query.sqlArgsAppend(Long.toString(serial()));
		return query;
	}

	@Override
	protected SqlQuery getAllDataExtensionsSqlQuery() {
		SqlQuery query = new SqlQuery();
		// Unlike the per-key query this one includes the key column, since rows for all keys are
		// returned.
		query.sqlAppend("SELECT sort_order as _id, key, value, title, subtitle, link, picture_url, 'a', serial_ref FROM data_extensions WHERE serial_ref = ? ORDER BY sort_order");
		query.sqlArgsAppend(Long.toString(serial()));
		return query;
	}




	@Override
	public boolean isFavorite() {
		return AttendeeFavorites.isFavorite(Controller.getContext(), mSerial);
	}

	@Override
	public int moveToNextStatus(Context context, int status) {
		return AttendeeFavorites.moveToNextStatus(context, this, status);
	}


	public String firstName() {
		hydrate();
		return mFirstName;
	}

	public String lastName() {
		hydrate();
		return mLastName;
	}

	public String job(Context context) {
		return getDataExtensionByKey("job");
	}

	public String company() {
		return getDataExtensionByKey("company");
	}

	public AttendeeCategory getCategory(Context context) {
		return AttendeeCategory.getCategoryForAttendee(this.serial());
	}

	// Returns the serial of the first active attendee whose extension under key has exactly this
	// value, or null when none matches or no database is open.
	public static Long getAttendeeSerialFromDataExtension(Context context, String value, String key) {
		SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
		Long ret = null;
		if (db == null)
			return ret;

		SqlQuery query = new SqlQuery();
		String sql = "SELECT serial_ref FROM data_extensions JOIN attendee ON serial = serial_ref AND active = 1 WHERE key = ? AND value = ?";
		query.sqlAppend(sql);
		query.sqlArgsAppend(key);
		query.sqlArgsAppend(value);

		if (db != null) {
			try (Cursor cursor = db.rawQuery(query.getSql(), query.getSqlArgs())) {
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						ret = cursor.getLong(0);
					}
				}
			}
		}


		return ret;
	}

	// Applies the same permission rule as the loaders: an attendee with no permission links
	// exists, and one with links exists only if some linked permission is in
	// Sync.getPermissions(); links {"staff","vip"} with user ["vip"] gives true, links {"staff"}
	// with user [] gives false.
	@Override
	public boolean exist() {
		boolean basicCheckPassed = super.exist();
		if (basicCheckPassed && permissionTablesExist()) {
			SqlQuery query = new SqlQuery();
			final String sql = "SELECT p.permission FROM " + PERMISSION_TABLE_NAME + " p JOIN " + PERMISSION_LINKS_TABLE_NAME + " AS apl ON p.serial = apl.permission WHERE apl.attendee = ?";
			query.sqlAppend(sql);
			query.sqlArgsAppend(Long.toString(serial()));

			// When the database is gone at this point, the base check result is returned
			// unchanged.
			SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
			if (null != db) {
				Cursor cursor = db.rawQuery(query.getSql(), query.getSqlArgs());
				final int count = cursor.getCount();

				boolean matched = false;
				if (count != 0) {
					List<String> permissions = Sync.getPermissions();

					while(cursor.moveToNext()) {
						if (permissions.contains(cursor.getString(0))) {
							matched = true;
							break;
						}
					}
				} else {
					matched = true;
				}

				DatabaseUtil.closeCursor(cursor);
				return matched;
			}

		}

		return basicCheckPassed;
	}


	// Attendees report no categories through this method; AttendeeCategory supplies them via
	// getCategory.
	@Override
	public String categoriesCSV() {
		return "";
	}



	public interface OnDatabaseUpdateCompleteListener {
		/**
		 * As the name suggests, listen for when an update to the database has
		 * completed.
		 */
		public void onDatabaseUpdateComplete();
	};
	// A HashMap-backed set wrapped by Collections.synchronizedSet; iteration must hold the set's
	// lock, which emitAnother does, and duplicate registrations collapse to one entry.
	private static final Set<OnDatabaseUpdateCompleteListener> sOnDBUpdateCompleteListeners = Collections.synchronizedSet(Collections.newSetFromMap(new HashMap<OnDatabaseUpdateCompleteListener, Boolean>()));

	// Calls every registered listener on the caller's thread while holding the lock; a callback
	// that adds or removes a listener changes the set mid-iteration, which HashMap iterators
	// reject with ConcurrentModificationException.
	public static void emitAnother() {

		synchronized (sOnDBUpdateCompleteListeners) {
			for (OnDatabaseUpdateCompleteListener onDatabaseUpdateCompleteListener : sOnDBUpdateCompleteListeners) {
				if (onDatabaseUpdateCompleteListener != null) {
					onDatabaseUpdateCompleteListener.onDatabaseUpdateComplete();
				}
			}
		}

	}

	/**
	 * Register for when another action is emitted.
	 *
	 * @param listener    The listener
	 */
	public static void registerOnDatabaseUpdateCompleteListener(OnDatabaseUpdateCompleteListener listener) {
		if (null != listener) {
			synchronized (sOnDBUpdateCompleteListeners) {
				sOnDBUpdateCompleteListeners.add(listener);
			}
		}
	}

	/**
	 * Remove listeners for when an action is emitted
	 *
	 * @param listener    The listener
	 */
	public static void removeOnDatabaseUpdateCompleteListener(OnDatabaseUpdateCompleteListener listener) {
		if (null != listener) {
			synchronized (sOnDBUpdateCompleteListeners) {
				sOnDBUpdateCompleteListeners.remove(listener);
			}
		}
	}


	public static final String KEY_TOP_FILTER = "com.selbero.azimov.model.Attendee.TOP_FILTER";

	// Names the column that the type filters query as a.details_display_type.
	public static final String DETAILS_DISPLAY_TYPE = "details_display_type";

	// Always true, since the attendee table carries the details_display_type column the type
	// filters use.
	@Override
	public boolean hasDetailDisplayTypeCol() {
		return true;
	}
}
