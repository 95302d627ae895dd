package com.brabevel.core.map.handlers

import com.brabevel.core.map.models.events_listeners.LevelSelectorEventListener
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.level_selector.LevelSelectorView
import java.lang.ref.WeakReference

internal open class LevelSelectorEventsHandler(
    ptrMapWidgetFragment: PTRMapWidgetFragment
) : LevelSelectorEventListener {

    /**
     * Held weakly so this handler does not keep a destroyed fragment alive; events arriving after
     * that are dropped.
     */
    private val fragmentRef = WeakReference(ptrMapWidgetFragment)

    override fun onLevelSelected(levelSelectorView: LevelSelectorView, levelViewModel: LevelViewModel) {
        val fragment = fragmentRef.get() ?: return
        // Deferred until the map finishes loading, so the level is applied to a ready map.
        fragment.mapDidEndLoadingTaskHandler.handle {
            selectLevelAsync(fragment, levelViewModel, levelSelectorView)
        }
    }

    override fun onLevelSelectorClicked(levelSelectorView: LevelSelectorView) {
        val fragment = fragmentRef.get() ?: return
        fragment.mapDidEndLoadingTaskHandler.handle {
            expandSelectionsAsync(fragment, levelSelectorView)
        }
    }

    // This part of the function will be executed after the potential refresh operation.
    private fun selectLevelAsync(
        fragment: PTRMapWidgetFragment,
        levelViewModel: LevelViewModel,
        levelSelectorView: LevelSelectorView
    ) {
        // View and map changes must run on the UI thread.
        fragment.executor.runOnUiThread {
            applySelectedLevel(levelViewModel, levelSelectorView, fragment)
        }
    }

    // This part of the function will be executed after the potential refresh operation.
    private fun applySelectedLevel(
        levelViewModel: LevelViewModel,
        levelSelectorView: LevelSelectorView,
        fragment: PTRMapWidgetFragment
    ) {
        // Only changes the level if it differs from the selected one or from the one shown by the widget
        if (levelViewModel.level != levelSelectorView.selectedLevelModel?.level || fragment.level != levelViewModel.level) {
            // Runs when the chosen level differs from either the selector's selection or the level
            // the widget shows, so a stale widget is resynced even if the selector already
            // matches.
            val mapFragment = fragment.mapFragment

            // Stops tracking mode, if running
            mapFragment?.trackingModeWorker?.broadcastLevelChange()

            // Changes to the selected level
            fragment.mapFragment?.show(levelViewModel.level, false)

            // Listeners are told only when the level was changed; with no map fragment the
            // notification is skipped for that listener.
            fragment.advertise { listener ->
                (listener as? MapEventsListener)?.mapDidChangeLevel(
                    fragment.mapFragment ?: return@advertise,
                    levelViewModel.level ?: return@advertise,
                    false
                )
            }
        }

        // Collapses the expanded level selector view
        levelSelectorView.collapseSelections()
    }

    // This part of the function will be executed after the potential refresh operation.
    private fun expandSelectionsAsync(fragment: PTRMapWidgetFragment, levelSelectorView: LevelSelectorView) {
        // Marks user interaction along with the expand, on the UI thread after map loading.
        fragment.executor.runOnUiThread {
            levelSelectorView.expandSelections()
            fragment.userInteractionOccurred = true
        }
    }
}
