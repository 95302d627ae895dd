package com.pritelor.library.mediastream.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.mediastream.action.MediaStreamActionType

/**
 * Model for a media stream action.
 */
data class MediaStreamActionModel(
    override val objectIdentifier: ObjectIdentifier,
    val id: String? = null,
    val state: State = State.Loading
) : ActionModel {

    /**
     * The state of the action.
     */
    enum class State {

        /**
         * Action is still being loaded.
         */
        Loading,

        /**
         * Action is loaded and ready to use
         */
        Loaded,

        /**
         * Action has been invoked
         */
        Invoked,

        /**
         * Action has no data
         */
        Empty
    }

    /**
     * Fixed to the media stream type regardless of state or id.
     */
    override val type: ActionType = MediaStreamActionType
}
