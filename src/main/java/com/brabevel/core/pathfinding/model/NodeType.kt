/*
 * Lists graph node kinds with integer codes from -1 to 20 and looks them up through a map built
 * once from the entries.
 */
package com.brabevel.core.pathfinding.model

enum class NodeType(val type: Int) {
    Unknown(-1),
    Regular(0),
    Rotation(1),
    Turn(2),
    Lift(3),
    Escalator(4),
    Travelator(5),
    AngularStairs(6),
    RotationalStairs(7),
    ServiceLift(8),
    SkewedLift(9),
    SecurityControl(10),
    BorderControl(11),
    Ramp(12),
    Steps(13),
    ServiceStairs(14),
    Train(15),
    Shuttle(16),
    Metro(17),
    Bridge(18),
    CustomTransition(19),
    IndoorOutdoorTransition(20);

    companion object {
        private val map = values().associateBy(NodeType::type)
        /**
         * Returns null for codes outside -1 to 20. Unknown is returned only for -1.
         */
        @JvmStatic
        fun valueOf(nodeType: Int) =
            map[nodeType]
    }
}
