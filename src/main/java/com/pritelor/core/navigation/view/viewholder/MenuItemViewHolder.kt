package com.pritelor.core.navigation.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItem

/**
 * A side-menu row. [bind] fills it for a menu entry, [recycle] is called when the row is reused.
 */
abstract class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open val tvTitle: TextView? = null

    open val ivIcon: ImageView? = null

    abstract fun bind(menuItem: MenuItem, theme: DrawerMenuTheme)

    open fun recycle() {
    }
}
