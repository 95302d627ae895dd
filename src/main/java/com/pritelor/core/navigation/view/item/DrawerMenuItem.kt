package com.pritelor.core.navigation.view.item

import com.selbero.azimov.pojo.Nav
import org.json.JSONObject

/**
 * A side-menu entry that opens [nav]; [query] is the query part of its link, [options] the
 * entry's options JSON.
 */
class DrawerMenuItem(
    id: Int,
    title: String,
    icon: String,
    val nav: Nav,
    val query: String?,
    val options: JSONObject
) : MenuItem(id, title, icon)
