/*
 * Turns a media stream action into the view definition the actions framework renders, chosen from
 * the action's state. Loading gets a placeholder, Loaded and Invoked get the standard view with
 * the media stream icon and the label from the app component's semantics, and Empty gets an empty
 * definition. The factory can be injected and defaults to a new ViewDefinitionFactory.
 */
package com.pritelor.library.mediastream.action.view

import android.content.Context
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.EmptyViewDefinition
import com.pritelor.library.mediastream.action.data.MediaStreamActionModel
import com.pritelor.mediastream.R
import com.pritelor.mediastream.component.MediaStreamAppComponent

class MediaStreamActionViewAdapter(
    private val context: Context,
    private val appComponent: MediaStreamAppComponent,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory()
) : ActionViewAdapter<MediaStreamActionModel> {

    override fun createViewDefinition(
        action: MediaStreamActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition {

        // This when is used as a value and has no else branch, so it must cover every State and a
        // new state needs its own branch here.
        val definition = when (action.state) {
            MediaStreamActionModel.State.Loading -> factory.placeholder(action, actionViewStyle)
            // Loaded and Invoked render the same way, so the toggle done by the invoke use case
            // does not change the icon or label.
            MediaStreamActionModel.State.Loaded, MediaStreamActionModel.State.Invoked -> factory.standard(
                context,
                action,
                actionViewStyle,
                ViewDefinitionStyle(R.drawable.ic_media_stream, appComponent.semantics.actionLabel())
            )
            MediaStreamActionModel.State.Empty -> EmptyViewDefinition(action, actionViewStyle)
        }
        return definition
    }

}
