/*
 * Lists the states an interest action can be in; Error may carry a null reason.
 */
package com.pritelor.interests.action

sealed class InterestActionState {
    object Unset : InterestActionState()
    object Reset : InterestActionState()
    object Toggle : InterestActionState()
    object Loading : InterestActionState()
    data class Error(val reason: Throwable?) : InterestActionState()
}
