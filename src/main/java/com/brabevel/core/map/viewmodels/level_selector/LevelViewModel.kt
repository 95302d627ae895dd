package com.brabevel.core.map.viewmodels.level_selector

import com.brabevel.core.management.models.Level

/**
 * One row of the level selector: the level (null when the model stands for none), whether the
 * user's position is on it, and whether it is the level the map shows.
 */
data class LevelViewModel(
    val level: Level?,
    var isUserCurrentLevel: Boolean,
    var isShownOnMap: Boolean
) {
    /** The text a level selector cell shows: the level's short title, empty without a level. */
    val name: String
        get() = level?.shortTitle ?: ""
}
