package com.pritelor.actions.api

/**
 * The sizes an action is drawn in: an icon in a row, a small icon-and-label cell, or a large
 * button on detail pages.
 */
enum class ActionViewStyle {
    Small,
    Large,
    Icon
}
