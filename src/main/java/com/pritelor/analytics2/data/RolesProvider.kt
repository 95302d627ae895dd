package com.pritelor.analytics2.data

import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager

/**
 * The roles the back ends add to each event and screen under "roles".
 */
interface RolesProvider {
    fun getRolesList(): List<String>
}

/**
 * The names of the signed-in user's roles; none without a user.
 */
object DefaultRolesProvider : RolesProvider {
    override fun getRolesList(): List<String> =
        Product.getInstance().getAppComponent(UserManager::class.java)
            ?.currentUser?.roles?.map { it.name }.orEmpty()
}
