/*
 * Pairs a position, typed by its PositionViewModel subtype, with a smoothScroll flag.
 */
package com.pritelor.library.feature.schedule.view.model.position

data class PositionUpdate<P : PositionViewModel>(
    val position: P,
    val smoothScroll: Boolean
) {}
