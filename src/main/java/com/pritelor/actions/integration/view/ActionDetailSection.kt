/*
 * Draws one action type for a detail page's object and keeps it current. initView creates the
 * ActionView and starts load, which reads the action from the type's source on the io scheduler.
 * invoke runs a tapped action through the invocation use case, and show posts each result to the
 * view to be drawn in Large style. After each result the registry may take over the screen in the
 * page's activity, and the action it hands back is invoked in turn. All subscriptions share one
 * CompositeDisposable.
 */
package com.pritelor.actions.integration.view

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.takeOverIfPossible
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The detail page section of one action type: the object's action drawn large; tapping it runs
 * it, redrawing each state, and states that take over the screen are rendered in the page's
 * activity.
 */
open class ActionDetailSection(
    protected val actionType: ActionType,
    sectionInfo: Cursor,
    view: DetailsView?,
    dataObject: DataObject,
    protected val actionComponent: ActionComponent = Product.getInstance().get(ActionComponent::class),
) : DetailsSectionImpl(sectionInfo, view, dataObject) {

    protected var actionView: ActionView? = null

    protected val disposables = CompositeDisposable()

    /**
     * Key of the object, built from its canonical type and its serial as a string; load asks the
     * source by this key.
     */
    protected val objectIdentifier: ObjectIdentifier =
        ObjectIdentifier(ObjectType(dataObject.canonicalType()), dataObject.serial().toString())

    override fun initView(parent: ViewGroup): View =
        ActionView(parent.context).also { view ->
            actionView = view
            view.actionOnClickListener = { invoke(it) }
            load()
        }

    override fun onRefresh() {
        // Reloads before the base refresh runs.
        load()
        super.onRefresh()
    }

    protected open fun load() {
        // With no registered type or no source nothing is loaded and the view stays empty.
        val source = actionComponent.registry[actionType]?.actionSource ?: return
        // Load errors are swallowed, so the view keeps its last definition.
        disposables.add(
            Observable.fromCallable { source.getAction(objectIdentifier) }
                .subscribeOn(Schedulers.io())
                .subscribe({ show(it) }, {})
        )
    }

    protected open fun invoke(action: ActionModel) {
        // An invocation error triggers load, redrawing the action as its source holds it.
        disposables.add(
            actionComponent.actionInvocationUseCase.invokeAction(action)
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    show(result)
                    // The result is shown even when the section has no activity; only the takeover
                    // needs one.
                    val host = activity ?: return@subscribe
                    // Results arrive on the io scheduler, so the takeover is moved to the UI
                    // thread.
                    host.runOnUiThread {
                        actionComponent.registry.takeOverIfPossible(host, result) { invoke(it) }
                    }
                }, { load() })
        )
    }

    protected open fun show(action: ActionModel) {
        val view = actionView ?: return
        // Posted because load and invoke call this from an io thread.
        view.post {
            // An action type without an adapter leaves the current definition in place.
            val definition = actionComponent.registry[action.type]
                ?.actionViewAdapter
                ?.createViewDefinition(action, ActionViewStyle.Large)
                ?: return@post
            view.setViewDefinition(definition)
        }
    }
}
