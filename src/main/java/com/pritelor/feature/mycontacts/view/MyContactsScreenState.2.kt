package com.pritelor.feature.mycontacts.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.theme.ConnectTheme

@Composable
internal fun rememberMyContactsScreenState(theme: ConnectTheme, semantics: ConnectSemantics): MyContactsScreenState {
    // The remember block has no keys, so the state is built once per composition and later theme
    // or semantics arguments are ignored.
    return remember {
        MyContactsScreenState(theme, semantics)
    }
}
