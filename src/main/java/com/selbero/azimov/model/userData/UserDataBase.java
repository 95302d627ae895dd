package com.selbero.azimov.model.userData;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Base of the user-data tables: they all live in the user database.
 */
public abstract class UserDataBase {

    public static SQLiteDatabase getDb() {
        return UserData.getInstance().getdb();
    }
}
