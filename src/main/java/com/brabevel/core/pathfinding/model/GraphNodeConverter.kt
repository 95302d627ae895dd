/*
 * Maps raw node type strings from graph data to NodeType values. Several strings share one value,
 * and anything not listed becomes Unknown.
 */
package com.brabevel.core.pathfinding.model

import com.brabevel.core.pathfinding.model.NodeType.*
import kotlin.jvm.JvmStatic

class GraphNodeConverter {

    companion object {

        @JvmStatic
        fun convertNodeToUsableType(type: String): NodeType {
            // Matching is exact and case-sensitive. For example, "elevator-node" and "lift-node"
            // both give Lift, "stairs-node" gives AngularStairs, "service-elevator-node" gives
            // ServiceLift, and "Lift-Node" gives Unknown.
            return when (type) {
                "service-lift-node" -> ServiceLift
                "bridge-node" -> Bridge
                "ramp-node" -> Ramp
                "metro-node" -> Metro
                "shuttle-node" -> Shuttle
                "custom-transition" -> CustomTransition
                "security-control-node" -> SecurityControl
                "skewed-lift-node" -> SkewedLift
                "skewed-elevator-node" -> SkewedLift
                "indoor-outdoor-transition" -> IndoorOutdoorTransition
                "border-control-node" -> BorderControl
                "escalator-node" -> Escalator
                "lift-node" -> Lift
                "elevator-node" -> Lift
                "service-elevator-node" -> ServiceLift
                "steps-node" -> Steps
                "travelator-node" -> Travelator
                "train-node" -> Train
                "angular-stairs-node" -> AngularStairs
                "rotational-stairs-node" -> RotationalStairs
                "service-stairs-node" -> ServiceStairs
                "stairs-node" -> AngularStairs
                else -> {
                    // Any unlisted string yields Unknown rather than an exception, so callers must
                    // handle Unknown as an ordinary result.
                    Unknown
                }
            }
        }
    }
}
