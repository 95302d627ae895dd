/*
 * Flips a media stream action between Loaded and Invoked on each invoke and emits the updated copy
 * once; Loading and Empty pass through unchanged.
 */
package com.pritelor.library.mediastream.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.library.mediastream.action.data.MediaStreamActionModel
import io.reactivex.rxjava3.core.Observable

class MediaStreamActionInvokeUseCase : ActionInvokeUseCase<MediaStreamActionModel>{
    override fun invoke(action: MediaStreamActionModel): Observable<MediaStreamActionModel> {

        // Example: a Loaded action comes back Invoked, and invoking that result returns Loaded.
        val state = when (action.state) {
            MediaStreamActionModel.State.Loaded -> MediaStreamActionModel.State.Invoked
            MediaStreamActionModel.State.Invoked -> MediaStreamActionModel.State.Loaded
            else -> action.state
        }
        return Observable.just(action.copy(state = state))
    }

}
