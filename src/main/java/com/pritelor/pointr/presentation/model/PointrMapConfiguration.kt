/*
 * Names three map display modes; the constants carry no data.
 */
package com.pritelor.pointr.presentation.model

enum class PointrMapConfiguration {
    STANDARD,
    DETAILS_DISPLAY,
    FULLSCREEN
}
