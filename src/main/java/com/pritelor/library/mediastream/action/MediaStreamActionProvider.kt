/*
 * Wires the media stream action into the actions framework by building its source, invoke use
 * case, take-over render and view adapter from the context, product and media stream component.
 * The source is built once, on first read, and takes its schedule repository from the product's
 * schedule component. The other three getters build a new instance on every read.
 */
package com.pritelor.library.mediastream.action

import android.content.Context
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.mediastream.action.data.MediaStreamActionModel
import com.pritelor.library.mediastream.action.data.MediaStreamActionSource
import com.pritelor.library.mediastream.action.domain.MediaStreamActionInvokeUseCase
import com.pritelor.library.mediastream.action.view.MediaStreamActionViewAdapter
import com.pritelor.mediastream.action.view.MediaStreamActionTakeOverRender
import com.pritelor.mediastream.component.MediaStreamAppComponent

/**
 * Provides the impls for the media stream action.
 */
class MediaStreamActionProvider(
    private val context: Context,
    private val product: Product,
    private val component: MediaStreamAppComponent
) : ActionProvider<MediaStreamActionModel> {

    override val type: ActionType = MediaStreamActionType

    /**
     * The schedule component is looked up only on first read, and every later caller shares this
     * one source and its id subject.
     */
    override val actionSource: ActionSource<MediaStreamActionModel> by lazy {
        MediaStreamActionSource(
            component.config,
            product.get<ScheduleAppComponent>().scheduleRepository,
            component.availabilityUseCase()
        )
    }

    override val actionInvokeUseCase: ActionInvokeUseCase<MediaStreamActionModel>
        get() = MediaStreamActionInvokeUseCase()

    override val actionTakeOverRender: ActionTakeOverRender<MediaStreamActionModel>
        get() = MediaStreamActionTakeOverRender(component)

    override val actionViewAdapter: ActionViewAdapter<MediaStreamActionModel>
        get() = MediaStreamActionViewAdapter(context, component)
}
