/*
 * Maps a path step's direction type and the node type at that step to a drawable resource id for
 * its direction icon, and isHeader selects the white variant of each icon. The direction type
 * picks the icon family first. For portal directions the node type then narrows it to a stairs,
 * lift, escalator, ramp, shuttle-station or custom-transition icon. Every combination not listed
 * falls back to the follow-the-line icon.
 */
package com.brabevel.core.util

import com.brabevel.core.R
import com.brabevel.core.pathfinding.model.NodeType
import com.brabevel.core.pathfinding.model.PathDirectionType

object PathDirectionViewHelper {

    @JvmStatic
    fun calculateImageResForPathDirection(
        directionType: PathDirectionType,
        nodeType: NodeType,
        isHeader: Boolean
    ): Int {

        return when (directionType) {

            // Slight turns and rotations share the hard-turn icons, so TurnSlightlyLeft and
            // TurnLeft look the same.
            PathDirectionType.TurnLeft, PathDirectionType.TurnSlightlyLeft, PathDirectionType.RotateLeft -> if (isHeader) R.drawable.hard_left_white else R.drawable.hard_left
            PathDirectionType.TurnRight, PathDirectionType.TurnSlightlyRight, PathDirectionType.RotateRight -> if (isHeader) R.drawable.hard_right_white else R.drawable.hard_right
            PathDirectionType.RotateBack, PathDirectionType.TurnBack -> if (isHeader) R.drawable.rotate_back_white else R.drawable.rotate_back
            PathDirectionType.EnterBuilding, PathDirectionType.ExitBuilding -> if (isHeader) R.drawable.custom_transition_white else R.drawable.custom_transition
            // Train, shuttle and metro nodes all share the shuttle-station icon between buildings.
            PathDirectionType.InterBuildingPortal -> if (isHeader)
                when (nodeType) {
                    NodeType.Train, NodeType.Shuttle, NodeType.Metro -> R.drawable.shuttle_station_white
                    NodeType.CustomTransition -> R.drawable.custom_transition_white
                    else -> R.drawable.follow_the_line_white
                }
            else when (nodeType) {
                NodeType.Train, NodeType.Shuttle, NodeType.Metro -> R.drawable.shuttle_station
                NodeType.CustomTransition -> R.drawable.custom_transition
                else -> R.drawable.follow_the_line
            }

            // On the same level, travelators and escalators use the lift icon. Vertical portals
            // give escalators their own icon.
            PathDirectionType.SameLevelPortal -> when (nodeType) {
                NodeType.AngularStairs, NodeType.ServiceStairs, NodeType.RotationalStairs ->
                    if (isHeader) R.drawable.stairs_white else R.drawable.stairs
                NodeType.Lift, NodeType.ServiceLift, NodeType.SkewedLift, NodeType.Travelator, NodeType.Escalator ->
                    if (isHeader) R.drawable.lift_white else R.drawable.lift
                NodeType.CustomTransition -> if (isHeader) R.drawable.custom_transition_white else R.drawable.custom_transition
                else -> if (isHeader) R.drawable.follow_the_line_white else R.drawable.follow_the_line
            }

            // Travelator is not listed here, so it falls back to follow-the-line. For example,
            // DownwardPortal with Escalator and isHeader false returns escalator_down.
            PathDirectionType.DownwardPortal -> when (nodeType) {
                NodeType.AngularStairs, NodeType.ServiceStairs, NodeType.RotationalStairs ->
                    if (isHeader) R.drawable.stairs_down_white else R.drawable.stairs_down
                NodeType.Lift, NodeType.ServiceLift, NodeType.SkewedLift ->
                    if (isHeader) R.drawable.lift_down_white else R.drawable.lift_down
                NodeType.Escalator -> if (isHeader) R.drawable.escalator_down_white else R.drawable.escalator_down
                NodeType.CustomTransition -> if (isHeader) R.drawable.custom_transition_white else R.drawable.custom_transition
                NodeType.Ramp -> if (isHeader) R.drawable.ramp_down_white else R.drawable.ramp_down
                else -> if (isHeader) R.drawable.follow_the_line_white else R.drawable.follow_the_line
            }

            // This mirrors the downward branch with up icons. UpwardPortal with Ramp and isHeader
            // true returns ramp_up_white.
            PathDirectionType.UpwardPortal -> when (nodeType) {
                NodeType.AngularStairs, NodeType.ServiceStairs, NodeType.RotationalStairs ->
                    if (isHeader) R.drawable.stairs_up_white else R.drawable.stairs_up
                NodeType.Lift, NodeType.ServiceLift, NodeType.SkewedLift ->
                    if (isHeader) R.drawable.lift_up_white else R.drawable.lift_up
                NodeType.Escalator -> if (isHeader) R.drawable.escalator_up_white else R.drawable.escalator_up
                NodeType.CustomTransition -> if (isHeader) R.drawable.custom_transition_white else R.drawable.custom_transition
                NodeType.Ramp -> if (isHeader) R.drawable.ramp_up_white else R.drawable.ramp_up
                else -> if (isHeader) R.drawable.follow_the_line_white else R.drawable.follow_the_line
            }

            // For a plain portal, only custom transitions get a distinct icon.
            PathDirectionType.Portal -> when (nodeType) {
                NodeType.CustomTransition -> if (isHeader) R.drawable.custom_transition_white else R.drawable.custom_transition
                else -> if (isHeader) R.drawable.follow_the_line_white else R.drawable.follow_the_line
            }

            // The destination flag ignores nodeType.
            PathDirectionType.Destination -> if (isHeader) R.drawable.destination_flag_white else R.drawable.destination_flag

            else -> if (isHeader) R.drawable.follow_the_line_white else R.drawable.follow_the_line
        }
    }
}
