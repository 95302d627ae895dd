/*
 * Stores the roles first and then emits each one in order; only after the last one is emitted are
 * the push tags of the "role" group replaced.
 */
package com.pritelor.core.user

import com.pritelor.push.messages.tags.PushTagService
import io.reactivex.rxjava3.core.Observable

/**
 * Keeps the user's roles and tags the push registration with them.
 */
class RolesUseCase(private val roleStore: RoleStore, private val pushTagService: PushTagService) {

    /**
     * If storing fails, no role is emitted and the push tags stay as they were, because
     * doOnComplete never runs.
     */
    fun updateRoles(userId: Long, roles: List<Role>): Observable<Role> =
        roleStore.setRoles(roles)
            .andThen(Observable.fromIterable(roles))
            .doOnComplete { pushTagService.replaceTags(ROLE_TAG_GROUP, roles.map { it.name }.toSet()) }

    companion object {
        private const val ROLE_TAG_GROUP = "role"
    }
}
