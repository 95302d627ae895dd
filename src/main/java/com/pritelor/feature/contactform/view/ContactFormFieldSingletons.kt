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
     * Email field in its error state: isError is true and errorText is set, so the error colour
     * and error icon description supplied below are the ones in use. Both callbacks are no-ops, so
     * typing or select-all changes nothing here and the text stays fixed.
     */
    internal val emailErrorFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            fieldName = "Email",
            text = "hello@company.example",
            field = FormField.EMAIL,
            commonTheming =
                CommonTheming(
                    fontColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    outlineColor = colorResource(id = R.color.contact_form_field_border_color),
                    errorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredFormField =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                ),
            keyboardType = KeyboardType.Email,
            isError = true,
            errorText = "Valid email address required.",
            onInputTextChanged = { _: FormField, _: FocusStatus -> },
            onSelectAll = {}
        ) {}
    }

    /**
     * Field with only the required arguments plus shared theming and semantics; keyboard type,
     * error and read-only flags keep their defaults. The "Position" label is paired with
     * FormField.COMPANY, so anything keyed on the field value treats this entry as the company
     * field, not the position.
     */
    internal val positionFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            fieldName = "Position",
            text = "Legendary Assassin",
            field = FormField.COMPANY,
            commonTheming =
                CommonTheming(
                    fontColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    outlineColor = colorResource(id = R.color.contact_form_field_border_color),
                    errorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredFormField =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                )
        ) {}
    }

    /**
     * Same email content as the error case above, but read-only and without the error flag, so the
     * two states can be compared side by side with identical text.
     */
    internal val readOnlyEmailFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            fieldName = "Email",
            text = "hello@company.example",
            field = FormField.EMAIL,
            commonTheming =
                CommonTheming(
                    fontColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    outlineColor = colorResource(id = R.color.contact_form_field_border_color),
                    errorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredFormField =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                ),
            keyboardType = KeyboardType.Email,
            isReadOnly = true
        ) {}
    }

    /**
     * Multi-line bio field starting empty so the helper text shows on its own. minLines = 3
     * reserves three lines of height, and maxLines = Int.MAX_VALUE lets the field grow with its
     * content instead of scrolling. ImeAction.Default keeps the keyboard's ordinary action in
     * place of a next or done key. The 200-character limit appears only in the helper text;
     * nothing here enforces it.
     */
    internal val bioFieldPreview: @Composable () -> Unit = {
        ContactFormField(
            fieldName = "Bio",
            text = "",
            field = FormField.BIO,
            helperText = "Share some details about yourself (max. 200 characters)",
            keyboardAction = ImeAction.Default,
            minLines = 3,
            maxLines = Int.MAX_VALUE,
            commonTheming =
                CommonTheming(
                    fontColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    outlineColor = colorResource(id = R.color.contact_form_field_border_color),
                    errorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredFormField =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                )
        ) {}
    }
}
