/*
 * Stand-in for SQLCipher's SQLiteStatement (see SQLiteDatabase in this folder): a compiled
 * statement of Android's SQLite.
 */
package net.zetetic.database.sqlcipher;

/**
 * Forwards each call unchanged to the wrapped Android compiled statement.
 */
public final class SQLiteStatement implements java.io.Closeable {

    private final android.database.sqlite.SQLiteStatement mStatement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        mStatement = statement;
    }

    public void bindString(int index, String value) {
        mStatement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        mStatement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        mStatement.bindDouble(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        mStatement.bindBlob(index, value);
    }

    public void bindNull(int index) {
        mStatement.bindNull(index);
    }

    public void clearBindings() {
        mStatement.clearBindings();
    }

    public void execute() {
        mStatement.execute();
    }

    public long executeInsert() {
        return mStatement.executeInsert();
    }

    public int executeUpdateDelete() {
        return mStatement.executeUpdateDelete();
    }

    public long simpleQueryForLong() {
        return mStatement.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return mStatement.simpleQueryForString();
    }

    @Override
    public void close() {
        mStatement.close();
    }
}
