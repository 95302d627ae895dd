package com.urbanairship.android.layout.environment

import com.urbanairship.android.layout.property.StateAction
import com.urbanairship.json.JsonException
import com.urbanairship.json.JsonMap
import com.urbanairship.json.optionalList

/**
 * Defines actions that trigger when the state changes.
 *
 * @param stateActions: The state actions.
 */
internal data class TriggerActions(
    val stateActions: List<StateAction>?
) {

    companion object {
        @Throws(JsonException::class)
        fun fromJson(json: JsonMap): TriggerActions {
            // A missing "state_actions" gives null, not an empty list. One bad element throws
            // JsonException for the whole object.
            return TriggerActions(
                stateActions = json.optionalList("state_actions")?.map { StateAction.fromJson(it) }
            )
        }
    }
}
