/*
 * Stand-in for SQLCipher's SQLiteDatabaseHook (see SQLiteDatabase in this folder): called around
 * the (here absent) keying of a connection.
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
