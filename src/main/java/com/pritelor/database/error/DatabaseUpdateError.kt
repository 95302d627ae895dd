package com.pritelor.database.error

/**
 * A database update could not be fetched or applied.
 */
abstract class DatabaseUpdateError : DatabaseError()
