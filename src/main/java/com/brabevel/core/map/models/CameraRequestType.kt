/*
 * Lists the kinds of camera request the map code can issue.
 */
package com.brabevel.core.map.models

internal enum class CameraRequestType {
    Animate, Ease, Move, Tracking, FlyOver
}
