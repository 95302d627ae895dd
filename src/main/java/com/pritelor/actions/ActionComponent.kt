package com.pritelor.actions

import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.view.ActionsTheme
import com.pritelor.actions.integration.domain.ActionDefaultUseCase
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionLoadUseCase
import com.pritelor.actions.integration.domain.ActionReactiveUseCase
import com.pritelor.core.AppComponent

/**
 * The actions framework: the registry features add their action providers to, and the use cases
 * that load, default, update and invoke the registered actions.
 */
open class ActionComponent : AppComponent {

    open val registry: ActionRegistry = ActionRegistry()

    open val theme: ActionsTheme = ActionsTheme()

    open val actionDefaultUseCase: ActionDefaultUseCase by lazy { ActionDefaultUseCase(registry) }

    open val actionLoadUseCase: ActionLoadUseCase by lazy { ActionLoadUseCase(registry) }

    open val actionReactiveUseCase: ActionReactiveUseCase by lazy { ActionReactiveUseCase(registry) }

    open val actionInvocationUseCase: ActionInvocationUseCase by lazy { ActionInvocationUseCase(registry) }

    override fun init() {
    }
}
