/*
 * Maps live-direction kind codes to entries; valueOf returns null for any code outside 0 to 4.
 */
package com.brabevel.core.pathfinding.model

enum class LiveDirectionType(val type: Int) {
    Straight(0),
    Turn(1),
    Transition(2),
    Arrived(3),
    Failed(4);

    companion object {
        private val map = values().associateBy(LiveDirectionType::type)
        @JvmStatic
        fun valueOf(liveDirectionType: Int) =
            map[liveDirectionType]
    }
}
