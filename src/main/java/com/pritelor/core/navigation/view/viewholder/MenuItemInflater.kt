package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Builds the side-menu row for one kind of menu entry.
 */
interface MenuItemInflater {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolder
}
