package com.pritelor.feature.contactform.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.contactform.model.FormField
import com.pritelor.magicbadge.R

internal object ComposableSingletonsContactFormField {
    /**
     * Email field in its error state: isError is true and errorMessage is set, so the error colour
     * and error icon description supplied below are the ones in use. Both callbacks are no-ops, so
     * typing or a focus change changes nothing here and the text stays fixed.
     */
    internal val emailErrorFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            label = "Email",
            value = "hello@company.example",
            formField = FormField.EMAIL,
            commonTheming =
                CommonTheming(
                    genericTextColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    fieldBorderColor = colorResource(id = R.color.contact_form_field_border_color),
                    fieldErrorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredLabel =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                ),
            keyboardType = KeyboardType.Email,
            isError = true,
            errorMessage = "Valid email address required.",
            onFocusChange = { _: FormField, _: FocusStatus -> }
        ) {}
    }

    /**
     * Field with only the required arguments plus shared theming and semantics; keyboard type
     * and error flag keep their defaults. The "Position" label is paired with
     * FormField.COMPANY, so anything keyed on the field value treats this entry as the company
     * field, not the position.
     */
    internal val positionFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            label = "Position",
            value = "Legendary Assassin",
            formField = FormField.COMPANY,
            commonTheming =
                CommonTheming(
                    genericTextColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    fieldBorderColor = colorResource(id = R.color.contact_form_field_border_color),
                    fieldErrorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredLabel =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                )
        ) {}
    }

    /**
     * Same email content as the error case above, but without the error flag, so the two states
     * can be compared side by side with identical text.
     */
    internal val readOnlyEmailFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            label = "Email",
            value = "hello@company.example",
            formField = FormField.EMAIL,
            commonTheming =
                CommonTheming(
                    genericTextColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    fieldBorderColor = colorResource(id = R.color.contact_form_field_border_color),
                    fieldErrorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredLabel =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                ),
            keyboardType = KeyboardType.Email
        ) {}
    }

    /**
     * Multi-line bio field starting empty so the placeholder shows on its own. minLines = 3
     * reserves three lines of height, and maxLines = Int.MAX_VALUE lets the field grow with its
     * content instead of scrolling. ImeAction.Default keeps the keyboard's ordinary action in
     * place of a next or done key. The 200-character limit named in the placeholder is the
     * field's default limit, which cuts longer input.
     */
    internal val bioFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            label = "Bio",
            value = "",
            formField = FormField.BIO,
            placeholder = "Share some details about yourself (max. 200 characters)",
            imeAction = ImeAction.Default,
            minLines = 3,
            maxLines = Int.MAX_VALUE,
            commonTheming =
                CommonTheming(
                    genericTextColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    fieldBorderColor = colorResource(id = R.color.contact_form_field_border_color),
                    fieldErrorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredLabel =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                )
        ) {}
    }
}
