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
            buttonBackgroundColor = colorResource(id = R.color.button_dark_background_color),
            buttonTextColor = colorResource(id = R.color.button_dark_text_color),
            genericTextColor = colorResource(id = R.color.generic_text_color)
        ),
        myContactsSemantics = MyContactsSemantics(
            descriptionMessage = stringResource(id = R.string.SEMANTICS_connect_my_contacts_preconfiguration_text),
            setupContactCardButtonDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_preconfiguration_button)
        ),
        scrollState = rememberScrollState(),
        onPreConfigureButtonClicked = {}
    )
}
