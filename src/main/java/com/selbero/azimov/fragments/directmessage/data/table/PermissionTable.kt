package com.selbero.azimov.fragments.directmessage.data.table

/**
 * Columns of the attendee database's permission table.
 */
object PermissionTable {

    /** 0 permission. */
    @JvmField
    val projection = arrayOf("p.permission")
}
