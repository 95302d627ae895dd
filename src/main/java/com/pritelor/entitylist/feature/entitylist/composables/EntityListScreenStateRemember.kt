/*
 * Creates the screen state from a theme and semantics and keeps it until either argument changes
 * by equals, so it is not rebuilt on every recomposition.
 */
package com.pritelor.entitylist.feature.entitylist.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pritelor.entitylist.feature.entitylist.semantics.EntityListSemantics
import com.pritelor.entitylist.feature.entitylist.theme.EntityListScreenState
import com.pritelor.entitylist.feature.entitylist.theme.EntityListTheme

/** The theme and semantics resolved once per pair, kept across recompositions. */
@Composable
fun rememberEntityListScreenState(
    theme: EntityListTheme,
    entityListSemantics: EntityListSemantics,
): EntityListScreenState = remember(theme, entityListSemantics) {
    // This runs only on the first composition and again after a key changes.
    EntityListScreenState(theme, entityListSemantics)
}
