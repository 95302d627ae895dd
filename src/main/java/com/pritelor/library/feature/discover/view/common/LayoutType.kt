package com.pritelor.library.feature.discover.view.common

/**
 * How an entity container lays out its items (the container's `layoutType`, upper-cased).
 */
enum class LayoutType {
    COMPACT,
    LARGE
}
