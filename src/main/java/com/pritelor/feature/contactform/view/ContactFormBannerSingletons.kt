/*
 * Holds a composable lambda that draws ContactFormBanner with banner background and text colours
 * and banner text read from app resources, all resolved only when the lambda runs inside a
 * composition.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.pritelor.magicbadge.R

internal object ComposableSingletonsContactFormBanner {
    /**
     * Only the banner fields are set; all other theming and semantics values keep their
     * constructor defaults.
     */
    internal val bannerPreview: @Composable () -> Unit = {
        ContactFormBanner(
            theming =
                ContactFormTheming(
                    bannerColor = colorResource(id = R.color.contact_form_banner_color),
                    bannerTextColor = colorResource(id = R.color.contact_form_banner_text_color)
                ),
            semantics =
                ContactFormSemantics(
                    bannerText =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_banner_text
                        )
                )
        )
    }
}
