/*
 * Lists live-direction message kinds with their integer codes and provides a lookup from code to
 * entry.
 */
package com.brabevel.core.pathfinding.model

enum class LiveDirectionMessageType(val type: Int) {
    FollowTheLine(0),
    FollowTheLineToTransition(1),
    FollowTheLineToDestination(2),
    TurnLeft(3),
    TurnRight(4),
    TurnBack(5),
    TurnSlightlyLeft(6),
    TurnSlightlyRight(7),
    SameLevelTransition(8),
    DownwardTransition(9),
    UpwardTransition(10),
    InterBuildingTransition(11),
    VirtualInterBuildingTransition(12),
    Destination(13),
    Arrived(14),
    Failed(15),
    GoStraight(16),
    GoStraightToTransition(17),
    GoStraightToDestination(18),
    MoveToCalibrate(19),
    EnterBuilding(20),
    ExitBuilding(21),
    /**
     * Codes 22 to 26 have no entry, so valueOf returns null for them.
     */
    Transition(27);

    companion object {
        private val map = values().associateBy(LiveDirectionMessageType::type)
        /**
         * JvmStatic makes this a static method. It overloads the String valueOf and returns null
         * for any unmapped code.
         */
        @JvmStatic
        fun valueOf(liveDirectionMessageType: Int) =
            map[liveDirectionMessageType]
    }
}
