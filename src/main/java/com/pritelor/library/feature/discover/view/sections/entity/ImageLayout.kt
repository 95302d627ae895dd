package com.pritelor.library.feature.discover.view.sections.entity

/**
 * The shape of an entity's image (the container's `imageLayout`, upper-cased).
 */
enum class ImageLayout {
    SQUARE,
    ROUND
}
