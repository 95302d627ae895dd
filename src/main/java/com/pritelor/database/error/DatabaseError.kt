package com.pritelor.database.error

/**
 * A database could not be opened, read or written.
 */
abstract class DatabaseError : Throwable()
