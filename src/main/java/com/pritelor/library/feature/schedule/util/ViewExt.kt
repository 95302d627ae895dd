package com.pritelor.library.feature.schedule.util

import android.view.View
import android.widget.Checkable
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Gives the view its description and, where it is checkable, the checked state, so accessibility
 * services read both.
 */
fun setContentDescState(view: View, checked: Boolean, description: String) {
    (view as? Checkable)?.takeIf { it.isChecked != checked }?.isChecked = checked
    view.contentDescription = description
}

/**
 * A card elevation that stays [defaultElevation] in every interaction state.
 */
@Composable
fun CardDefaults.equalElevations(defaultElevation: Dp): CardElevation = cardElevation(
    defaultElevation = defaultElevation,
    pressedElevation = defaultElevation,
    focusedElevation = defaultElevation,
    hoveredElevation = defaultElevation,
    draggedElevation = defaultElevation,
    disabledElevation = defaultElevation,
)
