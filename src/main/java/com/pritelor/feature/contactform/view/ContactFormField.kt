/*
 * Renders one labelled contact-form input as a Compose column: an uppercase label row with an
 * optional required marker, an outlined text field, and an error line. Text edits are cut to a
 * length limit before they reach the caller's onValueChange, so the caller owns the value and
 * passes it back in. Focus changes are reported with the field id and its FocusRequester, and the
 * caller's isFocused flag decides when onDone fires on focus loss. The preview functions wrap
 * sample content in the app theme.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.contactform.model.FormField
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import java.util.Locale

/**
 * Stateless: value, error state and focus flag all come from the caller, which must feed each
 * onValueChange result back as value. The default requester is remembered per call site; pass a
 * shared one to move focus here from outside.
 */
@Composable
fun ContactFormField(
    label: String,
    value: String,
    formField: FormField,
    commonTheming: CommonTheming,
    theming: ContactFormTheming,
    semantics: ContactFormSemantics,
    modifier: Modifier = Modifier,
    isRequired: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
    minLines: Int = 1,
    maxLines: Int = Int.MAX_VALUE,
    isError: Boolean = false,
    errorMessage: String = "",
    limit: Int = 200,
    isFocused: Boolean = false,
    placeholder: String = "",
    requester: FocusRequester = remember { FocusRequester() },
    onFocusChange: (field: FormField, status: FocusStatus) -> Unit = { _, _ ->  },
    onDone: () -> Unit = {},
    onValueChange: (String) -> Unit
) {
    // The requester is attached to this focusable column, and the same requester is handed out in
    // each FocusStatus, so a caller that stores it can later request focus back to this field.
    Column(
        modifier = modifier
            .focusRequester(requester)
            .fillMaxWidth()
            .focusable(true),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    bottom = dimensionResource(
                        id = R.dimen.padding_extra_small
                    )
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Locale.ROOT keeps the uppercasing the same on every device, so a locale's special
            // casing rules, such as Turkish dotted i, do not change the label.
            Text(
                modifier = Modifier.padding(
                    end = dimensionResource(
                        id = R.dimen.padding_extra_small
                    )
                ),
                text = label.uppercase(Locale.ROOT),
                color = commonTheming.genericTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.W600,
                fontFamily = boldFontFamily,
                lineHeight = 12.sp
            )
            // The required marker uses the error colour so it stands out from the label, whether
            // or not the field is in error.
            if (isRequired) {
                Text(
                    text = semantics.requiredLabel.uppercase(Locale.ROOT),
                    color = theming.fieldErrorColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    fontFamily = boldFontFamily,
                    lineHeight = 12.sp
                )
            }
        }

        // Copies the ambient text style and overrides only colour and weight, so size and other
        // settings still follow the surrounding theme.
        val textStyle = LocalTextStyle.current.copy(
            color = commonTheming.genericTextColor,
            fontWeight = FontWeight.W400,
        )
        // Focused and unfocused borders use the same colour, so focus is not shown by a border
        // colour change; only error state changes the border and cursor.
        val colors = OutlinedTextFieldDefaults.colors(
            errorCursorColor = theming.fieldErrorColor,
            focusedBorderColor = theming.fieldBorderColor,
            unfocusedBorderColor = theming.fieldBorderColor,
            errorBorderColor = theming.fieldErrorColor
        )

        // Only new edits are cut. With limit 200, pasting 250 characters passes just the first 200
        // on. A value passed in longer than limit is shown as is until the next edit. limit must
        // not be negative, since take rejects negative counts.
        OutlinedTextField(
            value = value,
            onValueChange = {
                onValueChange(it.take(limit))
            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { status ->
                    onFocusChange(
                        formField,
                        FocusStatus(
                            hasFocus = status.isFocused,
                            requester = requester,
                        )
                    )
                    // Fires onDone only when the caller last marked this field focused and it has
                    // now lost focus, so tabbing away from the active field counts as finishing
                    // it.
                    if (isFocused && !status.isFocused) onDone()
                },
            textStyle = textStyle,
            placeholder = {
                Text(
                    text = placeholder,
                    color = commonTheming.genericTextColor.copy(alpha = 0.5f)
                )
            },
            trailingIcon = {
                if (isError) {
                    // The alert icon appears only in error state, and its description comes from
                    // semantics for accessibility services.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_alert_rhombus),
                        contentDescription = semantics.errorIconContentDescription,
                        tint = theming.fieldErrorColor
                    )
                }
            },
            isError = isError,
            keyboardOptions = KeyboardOptions(
                capitalization = capitalization,
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            singleLine = false,
            maxLines = maxLines,
            minLines = minLines,
            colors = colors
        )

        // Shown only in error state. An empty errorMessage, the default, still adds the top
        // padding and an empty line.
        if (isError) {
            Text(
                modifier = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.padding_extra_small)
                    ),
                text = errorMessage,
                color = theming.fieldErrorColor,
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
        }
    }
}

/**
 * Each preview wraps its sample content in the app theme so colours and fonts match the running
 * app.
 */
@Preview
@Composable
private fun ContactFormFieldTextPreview() {
    MagicBadgeTheme {
        contactFormFieldTextPreviewContent()
    }
}

@Preview
@Composable
private fun ContactFormFieldEmailPreview() {
    MagicBadgeTheme {
        contactFormFieldEmailPreviewContent()
    }
}

@Preview
@Composable
private fun ContactFormFieldBioPreview() {
    MagicBadgeTheme {
        contactFormFieldBioPreviewContent()
    }
}

@Preview
@Composable
private fun ContactFormFieldEmailErrorPreview() {
    MagicBadgeTheme {
        contactFormFieldEmailErrorPreviewContent()
    }
}
