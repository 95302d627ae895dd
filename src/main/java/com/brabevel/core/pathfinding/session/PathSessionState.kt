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
            // Maps the native integer to a state: 0 through 5 give Init through Failed. Any
            // other value throws IllegalArgumentException.
            return when (ordinal) {
                0 -> {
                    Init
                }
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
