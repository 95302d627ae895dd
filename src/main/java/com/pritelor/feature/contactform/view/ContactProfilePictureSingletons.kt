/*
 * Holds a composable lambda that draws ContactProfilePicture with its image description and image
 * text from string resources and the shared text colour from a colour resource, each read when the
 * lambda runs in a composition.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.pritelor.feature.common.CommonTheming
import com.pritelor.magicbadge.R

internal object ComposableSingletonsContactProfilePicture {
    /**
     * The image URL is empty and the trailing callback does nothing, so input here changes
     * nothing.
     */
    internal val emptyPicturePreview: @Composable () -> Unit = {
        ContactProfilePicture(
            imageUrl = "",
            semantics =
                ContactFormSemantics(
                    imageContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_image_content_description
                        ),
                    imageText =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_image_text
                        )
                ),
            commonTheming =
                CommonTheming(
                    genericTextColor = colorResource(id = R.color.generic_text_color)
                )
        ) {}
    }
}
