/*
 * Adapts the registration component to the action framework. The view adapter, take-over render,
 * invoke use case and source are each created lazily on first read, from the component's config,
 * semantics, use case and repository. The active predicate is created with the provider. Models
 * flow from the repository through the source, and a tap goes through the invoke use case to the
 * registration use case.
 */
package com.pritelor.registration.action

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.registration.RegistrationComponent
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.action.data.RegistrationActionSource
import com.pritelor.registration.action.domain.RegistrationActionUseCase
import com.pritelor.registration.action.view.RegistrationActionTakeOverRender
import com.pritelor.registration.action.view.RegistrationActionViewAdapter
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.services.AttendeeApi

/**
 * The registration action's parts, built from the [RegistrationComponent]. A take-over that needs
 * a signed-in user opens the sign-in and taps the action again once it succeeds.
 */
open class RegistrationActionProvider(
    private val context: Context,
    private val component: RegistrationComponent
) : ActionProvider<RegistrationActionModel> {

    override val type: ActionType = RegistrationActionType

    override val actionViewAdapter: ActionViewAdapter<RegistrationActionModel> by lazy {
        RegistrationActionViewAdapter(context, component.registrationActionConfig)
    }

    override val actionTakeOverRender: ActionTakeOverRender<RegistrationActionModel> by lazy {
        // When sign-in reports true, the callback gets a copy in the `Toggle` state; false or null
        // returns the action unchanged. An activity that is not a `FragmentActivity` makes the
        // cast throw `ClassCastException`.
        RegistrationActionTakeOverRender(
            { activity, action, callback ->
                AttendeeApi.getInstance().authenticate(activity as FragmentActivity) { signedIn: Boolean? ->
                    callback(if (signedIn == true) action.copy(state = RegistrationActionState.Toggle) else action)
                }
            },
            component.registrationSemantics
        )
    }

    override val actionInvokeUseCase: ActionInvokeUseCase<RegistrationActionModel> by lazy {
        RegistrationActionUseCase(component.registrationActionConfig, component.registrationUseCase)
    }

    override val actionSource: ActionSource<RegistrationActionModel> by lazy {
        RegistrationActionSource(component.registrationRepository)
    }

    /**
     * A registration is active while the user is registered, or the session is mandatory.
     */
    override val actionActivePredicate: ActionActivePredicate =
        ActionActivePredicate(RegistrationActionType) {
            (it as? RegistrationActionModel)?.registration?.status.let { status ->
                status == RegistrationStatus.Registered || status == RegistrationStatus.Mandatory
            }
        }
}
