/*
 * Renders a MediaStream action as a take-over by navigating rather than drawing a view. canRender
 * accepts only actions in the Invoked state. render runs the navigation use case off the main
 * thread and then returns the unchanged action through the callback.
 */
package com.pritelor.mediastream.action.view

import android.app.Activity

import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.library.mediastream.action.data.MediaStreamActionModel
import com.pritelor.mediastream.component.MediaStreamAppComponent
import com.pritelor.mediastream.feature.domain.usecase.MediaStreamNavigationSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The class responsible for how [MediaStreamActionModel] should be rendered as take over view.
 */
class MediaStreamActionTakeOverRender(
    private val appComponent: MediaStreamAppComponent
) : ActionTakeOverRender<MediaStreamActionModel> {

    override fun canRender(action: MediaStreamActionModel): Boolean =
        action.state == MediaStreamActionModel.State.Invoked

    override fun render(
        activity: Activity,
        action: MediaStreamActionModel,
        callback: (MediaStreamActionModel) -> Unit
    ) {
        // Each render gets its own IO-dispatcher scope, which cancels itself once navigation and
        // the callback finish; the callback therefore runs on an IO thread, not the activity's
        // main thread.
        CoroutineScope(Dispatchers.IO + Job()).launch {
            appComponent.navigateUseCase().invoke(MediaStreamNavigationSource.SCHEDULE_ACTION)
            callback(action)
            cancel()
        }
    }
}
