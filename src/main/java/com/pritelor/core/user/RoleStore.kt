package com.pritelor.core.user

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/**
 * Where the signed-in user's roles are kept.
 */
interface RoleStore {
    fun getRoles(): Observable<Role>

    fun setRoles(roles: List<Role>): Completable
}
