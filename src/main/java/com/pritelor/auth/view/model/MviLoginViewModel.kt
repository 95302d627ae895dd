package com.pritelor.auth.view.model

import com.pritelor.auth.data.model.AuthConfig
import com.pritelor.auth.view.intent.MviLoginIntent
import com.pritelor.auth.view.state.LoginViewScreen
import com.pritelor.auth.view.state.LoginViewState
import com.pritelor.auth.view.state.PartialLoginViewState
import com.pritelor.mvi.model.MviViewModel

/**
 * The login screen's view model; it starts on the loading screen.
 */
abstract class MviLoginViewModel :
    MviViewModel<MviLoginIntent, LoginViewState, PartialLoginViewState>(LoginViewState(LoginViewScreen.Loading, AuthConfig()))
