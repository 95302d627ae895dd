package com.pritelor.database.data

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.TransactionWithReturn
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.db.SqlDriver

/**
 * A database specifying methods which aren't provided by [SqlDriver] or [Transacter].
 */
public interface Database : AutoCloseable, SqlDriver, Transacter {

    /** Runs [body] in a transaction, with this database as the [SqlDriver] receiver. */
    public fun runTransaction(body: (SqlDriver, TransactionWithoutReturn) -> Unit) {
        // Inside the block, this is the transaction; the outer database is passed as the receiver
        // explicitly.
        transaction {
            body(this@Database, this)
        }
    }

    /** Runs [body] in a transaction returning its result, with this database as the [SqlDriver] receiver. */
    public fun <R> runTransactionResult(body: SqlDriver.(TransactionWithReturn<R>) -> R): R {
        return transactionWithResult {
            body(this@Database, this)
        }
    }

    /** The platform-specific database object, should be avoided if possible. */
    @Deprecated("Only use this in a legacy context", replaceWith = ReplaceWith("runTransaction {}"))
    public fun raw(): Any? = null

    /**
     * Version of a database
     * */
    public interface Version : Comparable<Version> {
        /**
         * Redeclared so that implementations must define value equality and a readable form
         * alongside ordering.
         */
        override fun equals(other: Any?): Boolean
        override fun toString(): String
    }

    /** Group this database belongs to */
    public val group: String

    /** Name of the database */
    public val name: String

    /** Path of the database */
    public val path: String

    /** Version of the database currently in use */
    public fun currentVersion(): Version

    /** Returns true if this database is valid */
    public fun isValid(): Boolean

    // Overrides of non-delegated methods.
    override fun equals(other: Any?): Boolean
    /**
     * Declared abstract so each implementation must supply equality and hashing itself, since
     * delegation would not forward them.
     */
    override fun hashCode(): Int
}
