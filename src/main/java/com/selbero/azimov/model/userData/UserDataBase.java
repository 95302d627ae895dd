package com.selbero.azimov.model.userData;

import android.database.Cursor;
import android.database.SQLException;

import com.selbero.azimov.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Base of the user-data tables: they all live in the user database.
 */
public abstract class UserDataBase {

    public static SQLiteDatabase getDb() {
        return UserData.getInstance().getdb();
    }

    /**
     * A query on a table of the user database: Query.with(table, columns).where(..).whereArgs(..)
     * .getCursor(), which gives null when the database cannot be read.
     */
    public static class Query {
        private final String mTable;
        private final String[] mColumns;
        private String mWhere;
        private String[] mWhereArgs;

        private Query(String table, String[] columns) {
            mTable = table;
            mColumns = columns;
        }

        public static Query with(String table, String[] columns) {
            return new Query(table, columns);
        }

        public Query where(String where) {
            mWhere = where;
            return this;
        }

        public Query whereArgs(String[] whereArgs) {
            mWhereArgs = whereArgs;
            return this;
        }

        public Cursor getCursor() {
            try {
                return getDb().query(mTable, mColumns, mWhere, mWhereArgs, null, null, null);
            } catch (SQLException e) {
                Log.w("UserDataBase", "query " + mTable, e);
                return null;
            }
        }
    }
}
