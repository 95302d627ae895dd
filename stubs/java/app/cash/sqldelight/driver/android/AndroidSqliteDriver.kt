/*
 * Stand-in for sqldelight's android-driver (app.cash.sqldelight:android-driver), which is not
 * served on Maven Central: a SqlDriver over the SQLiteDatabase the app opens, with only what the
 * app calls (queries, statements, nested transactions, listeners).
 */
package app.cash.sqldelight.driver.android

import android.database.Cursor
import app.cash.sqldelight.Query
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import net.zetetic.database.sqlcipher.SQLiteDatabase

class AndroidSqliteDriver(private val database: SQLiteDatabase) : SqlDriver {

    private val transactions = ThreadLocal<Transacter.Transaction?>()
    private val listeners = linkedMapOf<String, MutableSet<Query.Listener>>()

    override fun <R> executeQuery(
        identifier: Int?,
        sql: String,
        mapper: (SqlCursor) -> QueryResult<R>,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?
    ): QueryResult<R> {
        // This stub ignores the identifier. Each call binds into a fresh array and runs the SQL
        // directly, whereas the library's driver keeps a cache of compiled statements keyed by
        // that identifier.
        val args = Arguments(parameters).apply { binders?.invoke(this) }.values
        return database.rawQuery(sql, *args).use { mapper(CursorAdapter(it)) }
    }

    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?
    ): QueryResult<Long> {
        val args = Arguments(parameters).apply { binders?.invoke(this) }.values
        if (args.isEmpty()) database.execSQL(sql) else database.execSQL(sql, args)
        // The row count comes from SQLite's changes() after execSQL. The library's driver takes it
        // from the compiled statement's update-and-delete count.
        val changes = database.rawQuery("SELECT changes()", null as Array<String>?).use {
            if (it.moveToFirst()) it.getLong(0) else 0L
        }
        return QueryResult.Value(changes)
    }

    override fun newTransaction(): QueryResult<Transacter.Transaction> {
        val enclosing = transactions.get()
        if (enclosing == null) database.beginTransactionNonExclusive()
        val transaction = Transaction(enclosing)
        transactions.set(transaction)
        return QueryResult.Value(transaction)
    }

    override fun currentTransaction(): Transacter.Transaction? = transactions.get()

    override fun addListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            queryKeys.forEach { listeners.getOrPut(it) { linkedSetOf() }.add(listener) }
        }
    }

    override fun removeListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            queryKeys.forEach { listeners[it]?.remove(listener) }
        }
    }

    override fun notifyListeners(vararg queryKeys: String) {
        val toNotify = synchronized(listeners) { queryKeys.flatMap { listeners[it].orEmpty() }.toSet() }
        toNotify.forEach { it.queryResultsChanged() }
    }

    override fun close() {
        database.close()
    }

    private inner class Transaction(
        override val enclosingTransaction: Transacter.Transaction?
    ) : Transacter.Transaction() {
        override fun endTransaction(successful: Boolean): QueryResult<Unit> {
            if (enclosingTransaction == null) {
                if (successful) database.setTransactionSuccessful()
                database.endTransaction()
            }
            transactions.set(enclosingTransaction)
            return QueryResult.Unit
        }
    }

    private class Arguments(parameters: Int) : SqlPreparedStatement {
        val values = arrayOfNulls<Any?>(parameters)

        override fun bindBytes(index: Int, bytes: ByteArray?) {
            values[index] = bytes
        }

        override fun bindLong(index: Int, long: Long?) {
            values[index] = long
        }

        override fun bindDouble(index: Int, double: Double?) {
            values[index] = double
        }

        override fun bindString(index: Int, string: String?) {
            values[index] = string
        }

        override fun bindBoolean(index: Int, boolean: Boolean?) {
            values[index] = boolean?.let { if (it) 1L else 0L }
        }
    }

    private class CursorAdapter(private val cursor: Cursor) : SqlCursor {
        override fun next(): QueryResult<Boolean> = QueryResult.Value(cursor.moveToNext())
        override fun getString(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)
        override fun getLong(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
        override fun getBytes(index: Int): ByteArray? = if (cursor.isNull(index)) null else cursor.getBlob(index)
        override fun getDouble(index: Int): Double? = if (cursor.isNull(index)) null else cursor.getDouble(index)
        override fun getBoolean(index: Int): Boolean? = if (cursor.isNull(index)) null else cursor.getLong(index) == 1L
    }
}
