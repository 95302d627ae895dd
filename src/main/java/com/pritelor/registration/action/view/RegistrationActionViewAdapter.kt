/*
 * Turns a registration action model into the view definition that the actions UI draws.
 * `createViewDefinition` first decides whether to hide the action. An error with no status, a
 * CannotRegister status, or a private or locked session object type all give an empty definition.
 * An Unset state gives a placeholder. Any other case becomes a progress or standard definition,
 * styled by `viewDefinitionStyle`. That style maps the state and registration status to an icon, a
 * label from config, and flags.
 */
package com.pritelor.registration.action.view

import android.content.Context
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ActionsTheme
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.EmptyViewDefinition
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.feature.registration.R
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.RegistrationStatus.CannotRegister
import com.pritelor.registration.api.RegistrationStatus.Mandatory
import com.pritelor.registration.api.RegistrationStatus.Registered
import com.pritelor.registration.api.RegistrationStatus.WaitListAvailable
import com.pritelor.registration.api.RegistrationStatus.WaitListed

/**
 * Members are open or protected, so a subclass can change the styling or reuse the context, config
 * and factory.
 */
open class RegistrationActionViewAdapter(
    protected val context: Context,
    protected val config: RegistrationActionConfig,
    protected val factory: ViewDefinitionFactory = ViewDefinitionFactory()
) : ActionViewAdapter<RegistrationActionModel> {

    /**
     * Apply the logic to turn a RegistrationAction into the appropriate view definition
     */
    override fun createViewDefinition(
        action: RegistrationActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition =
        when {
            /*
             Hide when error happens and no status is returned by remote API
            */
            action.state is RegistrationActionState.Error && action.registration.status == null -> {
                // Branches are checked from the top down, so the hiding rules win over Unset and
                // Loading. For example, a CannotRegister registration in Loading state still gets
                // an empty view.
                EmptyViewDefinition(
                    action,
                    actionViewStyle
                )
            }
            // Hidden whatever the state.
            action.registration.status == CannotRegister -> {
                EmptyViewDefinition(
                    action,
                    actionViewStyle
                )
            }
            // Actions on private or locked session objects are never shown, whatever the status or
            // state.
            sessionsObjectTypeSet.contains(action.registration.objectIdentifier.objectType) -> {
                EmptyViewDefinition(
                    action,
                    actionViewStyle
                )
            }
            // Only reached when none of the hiding rules matched.
            action.state == RegistrationActionState.Unset -> {
                factory.placeholder(
                    action,
                    actionViewStyle
                )
            }
            else -> {
                // Computed before the split, so both progress and standard definitions get the
                // same style.
                val style = viewDefinitionStyle(action)
                when (action.state) {
                    is RegistrationActionState.Loading -> {
                        // Loading shows progress with the loading label.
                        factory.progress(
                            action,
                            actionViewStyle,
                            style
                        )
                    }
                    else -> {
                        // Covers every other state, such as Success, Conflicted, or an Error that
                        // still has a status.
                        factory.standard(
                            context,
                            action,
                            actionViewStyle,
                            style
                        )
                    }
                }
            }
        }

    protected open fun viewDefinitionStyle(action: RegistrationActionModel): ViewDefinitionStyle =
        if (action.state is RegistrationActionState.Loading) {
            ViewDefinitionStyle(
                iconResId = R.drawable.ic_registration_register,
                string = config.registrationLoading()
            )
        } else {
            when (action.registration.status) {
                // A registered user sees the unregister icon and label, marked as selected.
                Registered -> {
                    ViewDefinitionStyle(
                        iconResId = R.drawable.ic_registration_unregister,
                        string = config.registrationUnregister(),
                        stringSelected = true
                    )
                }
                // WaitListAvailable shows the waitlist icon and label.
                WaitListAvailable -> {
                    ViewDefinitionStyle(
                        iconResId = R.drawable.ic_registration_waitlist_available,
                        string = config.registrationWaitlist()
                    )
                }
                // The only style given a tint, taken from the theme's pending colour.
                WaitListed -> {
                    ViewDefinitionStyle(
                        iconResId = R.drawable.ic_registration_waitlisted,
                        string = config.registrationWaitlisted(),
                        iconTintColor = actionTheme.getPendingColor(context),
                        stringSelected = true
                    )
                }
                // Mandatory is shown but disabled.
                Mandatory -> {
                    ViewDefinitionStyle(
                        iconResId = R.drawable.ic_registration_mandatory,
                        string = config.registrationMandatory(),
                        enabled = false
                    )
                }
                else -> {
                    // Catches a null status and any status not listed above. For example, a
                    // non-error state with a null status shows the register label.
                    ViewDefinitionStyle(
                        iconResId = R.drawable.ic_registration_register,
                        string = config.registrationRegister()
                    )
                }
            }
        }

    /**
     * Read once, when the adapter is built, from the ActionComponent obtained through
     * `Product.getInstance()`. It is declared after the methods, which is fine because no method
     * runs during construction.
     */
    protected val actionTheme: ActionsTheme = Product.getInstance().get(ActionComponent::class).theme

    /**
     * `createViewDefinition` checks the object type against this set to hide session actions.
     */
    private val sessionsObjectTypeSet: Set<ObjectType> = setOf(
        CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE,
        CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
    )
}
