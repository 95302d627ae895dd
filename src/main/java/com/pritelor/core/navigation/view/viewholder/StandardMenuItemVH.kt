/*
 * Draws a menu row with a title and an optional icon, styled from the drawer theme, with headers
 * in the section colours. Its companion is the inflater that the factory falls back to.
 */
package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItem
import com.selbero.azimov.R

/**
 * The plain side-menu row: an icon and a title.
 */
open class StandardMenuItemVH(itemView: View) : MenuItemViewHolder(itemView) {

    /**
     * Either view may be absent from the layout, so each use is null-checked.
     */
    override val tvTitle: TextView? = itemView.findViewById(R.id.core_menu_item_title)
    override val ivIcon: ImageView? = itemView.findViewById(R.id.core_menu_item_icon)

    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) {
        tvTitle?.apply {
            text = menuItem.title
            textSize = theme.textSize
            setTextColor(if (menuItem.isSection) theme.sectionTextColor else theme.textColor)
        }
        ivIcon?.let { icon ->
            // Icons name a drawable of the app; a name the app lacks shows no icon.
            val res = itemView.resources
            val id = if (menuItem.icon.isEmpty()) 0
                else res.getIdentifier(menuItem.icon, "drawable", itemView.context.packageName)
            // Visibility is set both ways because a reused row may have hidden its icon for an
            // earlier item.
            icon.visibility = if (id == 0) View.GONE else View.VISIBLE
            if (id != 0) icon.setImageResource(id)
        }
        // The background is set on every bind for the same reason: a row may be reused between a
        // header and an entry.
        itemView.setBackgroundColor(if (menuItem.isSection) theme.sectionBackgroundColor else theme.backgroundColor)
    }

    companion object : MenuItemInflater {
        override fun inflate(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolder =
            StandardMenuItemVH(inflater.inflate(R.layout.core_menu_item, parent, false))
    }
}
