package com.brabevel.core.pathfinding.session

/**
 * State of the [PathSession]
 */
enum class PathSessionState(val state: Int) {
    Init(0), // 0
    Active(1), // 1
    Faded(2), // 2
    Arrived(3), // 3
    Aborted(4), // 4
    Failed(5);

    companion object {
        @JvmStatic
        fun getStateFromOrdinal(ordinal: Int): PathSessionState {
            // Maps the native integer to a state: 1 through 5 give Active through Failed. Any
            // other value, including 0, throws IllegalArgumentException.
            return when (ordinal) {
                1 -> {
                    Active
                }
                2 -> {
                    Faded
                }
                3 -> {
                    Arrived
                }
                4 -> {
                    Aborted
                }
                5 -> {
                    Failed
                }
                else -> throw IllegalArgumentException("Undefined " + PathSessionState::class.java + " ordinal. Given ordinal = " + ordinal)
            }
        }
    }
}
