/*
 * Rebuilds the floor selector of a map widget once its map has finished loading.
 * refreshLevelsWhenMapLoaded registers a callback on the fragment's map-loaded handler. That
 * callback moves onto the UI thread through the fragment's executor and calls applyLevelSelection.
 * applyLevelSelection builds one view model per level of the fragment's current building, pushes
 * them into the selector view, moves the mark-my-car button and marks the selected level. The
 * completion handler receives null on success or an error description when the view binding is
 * missing.
 */
package com.brabevel

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.util.Utils

class LevelListUpdater {

    fun refreshLevelsWhenMapLoaded(
        mapWidgetFragment: PTRMapWidgetFragment?,
        selectedLevel: Level?,
        userLocation: CalculatedLocation?,
        completionHandler: ((Any?) -> Unit)?
    ) {
        // If the fragment or its handler is null, no callback is registered and completionHandler
        // is never called.
        mapWidgetFragment?.mapDidEndLoadingTaskHandler?.handle {
            runLevelSelectionOnUiThread(
                mapWidgetFragment,
                this@LevelListUpdater,
                selectedLevel,
                userLocation,
                completionHandler
            )
        }
    }

    private fun applyLevelSelection(
        mapWidgetFragment: PTRMapWidgetFragment,
        selectedLevel: Level?,
        userLocation: CalculatedLocation?,
        completionHandler: ((Any?) -> Unit)?
    ) {
        val binding = mapWidgetFragment.mapWidgetBinding
        // A missing binding ends the update early, and the handler then gets the error's
        // description instead of null, so callers can tell failure from success.
        if (binding == null) {
            val message = ErrorCause.MapViewBindingNull
            Plog.e(ErrorCategory.InternalError, message)
            completionHandler?.invoke(message.description)
            return
        }

        val levelSelectorView = binding.levelSelectorView
        val currentLevel = mapWidgetFragment.level
        val currentBuilding = currentLevel?.building

        // Levels come from the building of the fragment's current level, not from selectedLevel. A
        // current level without a building gives an empty list, which still replaces the
        // selector's contents.
        val levels = createLevelViewModels(currentBuilding, selectedLevel, userLocation)
        levelSelectorView.updateLevelsList(levels.toMutableList())
        if (selectedLevel != null) {
            // Only the bottom margin depends on the selection; the other three sides are set to 0
            // in both branches.
            binding.markMyCarButton.setMargins(0, 0, 0, Utils.dpToPx(82))
        } else {
            binding.markMyCarButton.setMargins(0, 0, 0, Utils.dpToPx(16))
        }

        val selectedLevelModel = selectedLevel?.let {
            // The selected model is always flagged as shown on the map. It counts as the user's
            // current level only when it equals the location's level.
            LevelViewModel(it, userLocation?.level == it, true)
        }
        selectedLevelModel?.let {
            binding.levelSelectorView.setSelectedLevelModel(it)
        }

        completionHandler?.invoke(null)
    }

    // Applies the level selection on the fragment's UI thread.
    private fun runLevelSelectionOnUiThread(
        mapWidgetFragment: PTRMapWidgetFragment,
        levelListUpdater: LevelListUpdater,
        selectedLevel: Level?,
        userLocation: CalculatedLocation?,
        completionHandler: ((Any?) -> Unit)?
    ) {
        val executor = mapWidgetFragment.executor
        executor.runOnUiThread {
            levelListUpdater.applyLevelSelection(
                mapWidgetFragment,
                selectedLevel,
                userLocation,
                completionHandler
            )
        }
    }

    /**
     * Creates a level view model for each level of the building, in reverse order.
     */
    fun createLevelViewModels(
        building: Building?,
        selectedLevel: Level?,
        userLocation: CalculatedLocation?
    ): List<LevelViewModel> {
        // No building or no levels: nothing to show
        val levels = building?.levels ?: return emptyList()

        // Mapping each level of the building to a LevelViewModel
        return levels.reversed().map { level ->
            LevelViewModel(
                level = level,
                isUserCurrentLevel = userLocation?.level == level,
                isShownOnMap = level == selectedLevel
            )
        }
    }
}
