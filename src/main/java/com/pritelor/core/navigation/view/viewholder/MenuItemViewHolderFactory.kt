package com.pritelor.core.navigation.view.viewholder

/**
 * Which row each side-menu path is drawn with; paths nobody registered use [StandardMenuItemVH].
 */
class MenuItemViewHolderFactory {

    private val inflaters = mutableMapOf<String, MenuItemInflater>()

    @Synchronized
    fun registerMenuItem(path: String, inflater: MenuItemInflater) {
        inflaters[path] = inflater
    }

    @Synchronized
    fun inflaterFor(path: String?): MenuItemInflater = inflaters[path] ?: StandardMenuItemVH
}
