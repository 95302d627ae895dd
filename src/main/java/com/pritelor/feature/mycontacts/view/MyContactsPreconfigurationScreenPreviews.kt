package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.pritelor.feature.common.CommonTheming
import com.pritelor.magicbadge.R

/**
 * Previews of the non configured state of the screen.
 */
val preConfigurationScreenPreview: @Composable () -> Unit = {
    MyContactsPreConfigurationScreen(
        commonTheming = CommonTheming(
            buttonSetBorderColor = colorResource(id = R.color.button_set_border_color),
            buttonDarkBackgroundColor = colorResource(id = R.color.button_dark_background_color),
            buttonDarkTextColor = colorResource(id = R.color.button_dark_text_color),
            genericTextColor = colorResource(id = R.color.generic_text_color)
        ),
        semantics = MyContactsSemantics(
            preconfigurationText = stringResource(id = R.string.SEMANTICS_connect_my_contacts_preconfiguration_text),
            preconfigurationButton = stringResource(id = R.string.SEMANTICS_connect_my_contacts_preconfiguration_button)
        ),
        scrollState = rememberScrollState(),
        onPreconfiguredClick = {}
    )
}
