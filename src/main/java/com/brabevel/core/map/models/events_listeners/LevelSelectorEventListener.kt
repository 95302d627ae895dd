package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.level_selector.LevelSelectorView

/**
 * Callback interface for the level selector: a level picked, or the selector itself tapped.
 */
internal interface LevelSelectorEventListener : PTRListener {
    fun onLevelSelected(levelSelectorView: LevelSelectorView, levelViewModel: LevelViewModel) {}

    fun onLevelSelectorClicked(levelSelectorView: LevelSelectorView) {}
}
