package com.brabevel.core.map.models

/**
 * Which show/hide animation a widget view is running; UNDEFINED when none has run yet.
 */
enum class PointrViewAnimationState {
    UNDEFINED,
    ANIM_STATE_SHOWING,
    ANIM_STATE_HIDING
}
