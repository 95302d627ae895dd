package com.brabevel.core.pathfinding

/**
 * The kind of route the path finder looks for; the order is the code sent to the core.
 */
enum class PathFindingMode {
    NORMAL,
    EASY,
    ACCESSIBLE
}
