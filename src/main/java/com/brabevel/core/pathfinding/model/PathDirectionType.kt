package com.brabevel.core.pathfinding.model

/**
 * The navigation instruction types for user to follow the path
 */
enum class PathDirectionType(val type: Int) {

    /**
     * The fallback type when no valid direction type is available
     */
    InvalidDirectionType(-1),

    /**
     * It is a simple instruction where the intersection node requires user to turn slightly left
     */
    TurnSlightlyLeft(0),

    /**
     * It is a simple instruction where the intersection node requires user to turn left
     */
    TurnLeft(1),

    /**
     * It is a simple instruction where the intersection node requires user to turn slightly right
     */
    TurnSlightlyRight(2),

    /**
     * It is a simple instruction where the intersection node requires user to turn right
     */
    TurnRight(3),

    /**
     * It is a simple instruction where the intersection node requires user to turn around 180 degree
     */
    RotateBack(4),

    /**
     * The user needs to rotate right.
     */
    RotateRight(5),

    /**
     * The user needs to rotate left.
     */
    RotateLeft(6),

    /**
     * It is a portal type instruction for a portal that stays on the same level.
     */
    SameLevelPortal(7),

    /**
     * It is a portal type instruction for a portal that leads to an upper level.
     */
    UpwardPortal(8),

    /**
     * It is a portal type instruction for a portal that leads to a lower level.
     */
    DownwardPortal(9),

    /**
     * It is a portal type instruction for a portal between two buildings.
     */
    InterBuildingPortal(10),

    /**
     * It is a simple instruction
     */
    Destination(11),

    /**
     * It is a simple instruction where the intersection node requires user to turn back
     */
    TurnBack(12),

    /**
     * It is a portal type instruction for entering a building.
     */
    EnterBuilding(13),

    /**
     * It is a portal type instruction for exiting a building.
     */
    ExitBuilding(14),

    /**
     * It is a portal type instruction used when no more specific portal type applies.
     */
    Portal(15);

    /**
     * Reverse lookup from the numeric code that is parcelled and passed to native code, so codes
     * must stay unique and stable.
     */
    companion object {
        /**
         * associateBy keeps the last entry for a repeated code, so a duplicate would silently
         * shadow an earlier constant.
         */
        private val map = values().associateBy(PathDirectionType::type)

        /**
         * Shares its name with the generated valueOf(String) but takes an Int; an unknown code
         * such as 99 returns null rather than throwing.
         */
        @JvmStatic
        fun valueOf(pathDirectionType: Int) = map[pathDirectionType]
    }
}
