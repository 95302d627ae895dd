package com.pritelor.library.mediastream.action

import com.pritelor.actions.api.ActionType

/**
 * Action type for a media stream action.
 */
object MediaStreamActionType : ActionType {

    /**
     * This string identifies the media stream action type; models and the provider both return
     * this object, so changing it changes how the action is matched.
     */
    private const val name = "mediastream"

    /**
     * @see ActionType.getName
     */
    override fun getName(): String {
        return name
    }
}
