/*
 * Formats a path-finding mode's name in lowercase with a capital first letter, so a name FOO_BAR
 * gives Foo_bar.
 */
package com.pritelor.pointr.presentation.analytics

import com.brabevel.core.pathfinding.PathFindingMode

fun PathFindingMode.navigationModeString(): String {
    return name.lowercase().replaceFirstChar { it.uppercase() }
}
