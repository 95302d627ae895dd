/*
 * Wraps a native live-direction object reached through cppSharedPtr and exposes its fields to
 * Kotlin. Each field is read by a private external function whose pointer argument defaults to
 * this instance's pointer. The result is cached in a lazy property, so each native getter runs at
 * most once per instance and later reads return that first value. isSameExceptDistance and icon
 * work only from those cached fields, and the companion loads the native library before any
 * external call.
 */
package com.brabevel.core.pathfinding.model

import com.brabevel.core.R
import com.brabevel.core.util.CppSharedPtr

class LiveDirection(val cppSharedPtr: CppSharedPtr) {

    /**
     * Lazy delegates use the default synchronized mode, so concurrent first reads still make a
     * single native call.
     */
    val type by lazy { getLiveDirectionType0() }
    val message by lazy { getLiveDirectionMessage0() }
    val messageType by lazy { getLiveDirectionMessageType0() }

    val distance by lazy { getLiveDirectionDistance0() }

    val time by lazy { getLiveDirectionTime0() }
    /**
     * The native side returns a String, which goes through GraphNodeConverter; icon compares the
     * result against NodeType entries.
     */
    val transitionType by lazy { GraphNodeConverter.convertNodeToUsableType(getTransitionType0()) }
    val shouldDisplayDistance by lazy { getShouldDisplayDistance0() }

    /**
     * Compares every cached field except distance and time, so two directions that differ only in
     * those count as the same. A null argument returns false. Reading the fields on both objects
     * triggers their lazy native loads.
     */
    fun isSameExceptDistance(otherLiveDirection: LiveDirection?): Boolean {

        if (
            otherLiveDirection == null ||
            type != otherLiveDirection.type ||
            messageType != otherLiveDirection.messageType ||
            shouldDisplayDistance != otherLiveDirection.shouldDisplayDistance ||
            transitionType != otherLiveDirection.transitionType ||
            message != otherLiveDirection.message
        ) return false

        return true
    }

    /**
     * The default argument lets the lazy properties call each getter with no arguments.
     */
    private external fun getLiveDirectionType0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): LiveDirectionType

    private external fun getLiveDirectionMessage0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): String

    private external fun getLiveDirectionDistance0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): Double

    private external fun getLiveDirectionTime0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): Double

    private external fun getLiveDirectionMessageType0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): LiveDirectionMessageType

    private external fun getTransitionType0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): String

    private external fun getShouldDisplayDistance0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): Boolean

    /**
     * Being a getter, the when is re-evaluated on every read, though its inputs are cached. Turns
     * map by side only, so slight and hard turns share a drawable. Transition message types branch
     * on transitionType, and any message or node type that no branch matches falls back to
     * follow_the_line_white.
     */
    val icon: Int get() {
        return when (messageType) {
            LiveDirectionMessageType.TurnRight, LiveDirectionMessageType.TurnSlightlyRight -> R.drawable.hard_right_white
            LiveDirectionMessageType.TurnLeft, LiveDirectionMessageType.TurnSlightlyLeft -> R.drawable.hard_left_white
            LiveDirectionMessageType.TurnBack -> R.drawable.rotate_back_white
            // For example, DownwardTransition with Lift gives lift_down_white, while Unknown or
            // Regular reaches the else branch.
            LiveDirectionMessageType.DownwardTransition -> {
                when (transitionType) {
                    NodeType.Steps, NodeType.AngularStairs, NodeType.RotationalStairs, NodeType.ServiceStairs -> R.drawable.stairs_down_white
                    NodeType.Lift, NodeType.ServiceLift, NodeType.SkewedLift -> R.drawable.lift_down_white
                    NodeType.Ramp -> R.drawable.ramp_down_white
                    NodeType.Escalator -> R.drawable.escalator_down_white
                    NodeType.Bridge, NodeType.Travelator -> R.drawable.custom_transition_white
                    NodeType.CustomTransition -> R.drawable.custom_transition_white
                    else -> R.drawable.follow_the_line_white
                }
            }
            LiveDirectionMessageType.SameLevelTransition -> {
                when (transitionType) {
                    NodeType.Travelator -> R.drawable.custom_transition_white
                    NodeType.CustomTransition -> R.drawable.custom_transition_white
                    NodeType.BorderControl -> R.drawable.custom_transition_white
                    NodeType.SecurityControl -> R.drawable.custom_transition_white
                    else -> R.drawable.follow_the_line_white
                }
            }
            LiveDirectionMessageType.UpwardTransition -> {
                when (transitionType) {
                    NodeType.Steps, NodeType.AngularStairs, NodeType.RotationalStairs, NodeType.ServiceStairs -> R.drawable.stairs_up_white
                    NodeType.Lift, NodeType.ServiceLift, NodeType.SkewedLift -> R.drawable.lift_up_white
                    NodeType.Ramp -> R.drawable.ramp_up_white
                    NodeType.Escalator -> R.drawable.escalator_up_white
                    NodeType.Bridge, NodeType.Travelator -> R.drawable.custom_transition_white
                    NodeType.CustomTransition -> R.drawable.custom_transition_white
                    else -> R.drawable.follow_the_line_white
                }
            }
            LiveDirectionMessageType.FollowTheLineToTransition, LiveDirectionMessageType.FollowTheLineToDestination, LiveDirectionMessageType.GoStraightToDestination, LiveDirectionMessageType.Destination -> R.drawable.follow_the_line_white
            LiveDirectionMessageType.Arrived -> R.drawable.destination_flag_white
            LiveDirectionMessageType.Transition, LiveDirectionMessageType.EnterBuilding, LiveDirectionMessageType.ExitBuilding -> R.drawable.custom_transition_white
            // Only Metro, Train and Shuttle get the station drawable.
            // VirtualInterBuildingTransition is not listed here and reaches the outer else.
            LiveDirectionMessageType.InterBuildingTransition -> {
                when (transitionType) {
                    NodeType.Metro, NodeType.Train, NodeType.Shuttle -> R.drawable.shuttle_station_white
                    NodeType.CustomTransition -> R.drawable.custom_transition_white
                    else -> R.drawable.follow_the_line_white
                }
            }
            else -> R.drawable.follow_the_line_white
        }
    }

    companion object {
        /**
         * A companion's init runs when LiveDirection is initialized, so the multiplatform library
         * is loaded before the first external call.
         */
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
