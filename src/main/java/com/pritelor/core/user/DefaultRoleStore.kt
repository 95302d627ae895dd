/*
 * Reads and replaces the user's roles in the user database; without a database, reading gives no
 * roles and writing does nothing.
 */
package com.pritelor.core.user

import android.content.ContentValues
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * The roles kept in the user database's [RoleTable].
 */
class DefaultRoleStore(private val database: SQLiteDatabase?) : RoleStore {

    /**
     * defer runs the query at each subscription, so subscribers see the table as it is then.
     */
    override fun getRoles(): Observable<Role> = Observable.defer {
        val db = database ?: return@defer Observable.empty<Role>()
        val roles = mutableListOf<Role>()
        // Columns are read by position, 0 for the id and 1 for the name, with a null name becoming
        // empty.
        db.rawQuery("SELECT ${RoleTable.ID}, ${RoleTable.NAME} FROM ${RoleTable.TABLE_NAME}", null).use { c ->
            while (c.moveToNext()) roles.add(Role(c.getLong(0), c.getString(1) ?: ""))
        }
        Observable.fromIterable(roles)
    }

    override fun setRoles(roles: List<Role>): Completable = Completable.fromAction {
        val db = database ?: return@fromAction
        // Delete and inserts share one transaction, so an exception before it is marked successful
        // rolls back the delete and keeps the old roles.
        db.beginTransaction()
        try {
            db.delete(RoleTable.TABLE_NAME, null, null)
            for (role in roles) {
                db.insert(RoleTable.TABLE_NAME, null, ContentValues().apply {
                    put(RoleTable.ID, role.id)
                    put(RoleTable.NAME, role.name)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
