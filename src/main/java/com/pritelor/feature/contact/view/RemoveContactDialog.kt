/*
 * Shows a confirmation dialog for removing a contact, with a preview that renders it inside the
 * app theme. The caller supplies all the text and colours and decides what happens on confirm or
 * dismiss. The dialog keeps no state of its own, so it stays on screen only while the caller keeps
 * composing it.
 */
package com.pritelor.feature.contact.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.magicbadge.R

/**
 * The modifier is applied only to the title text, not to the dialog as a whole. The back key, a
 * tap outside the dialog and the dismiss button all call onDismiss, so the caller handles a single
 * close path.
 */
@Composable
@Suppress("LongParameterList")
fun RemoveContactDialog(
    dialogTitle: String,
    dialogText: String,
    confirmButtonText: String,
    dismissButtonText: String,
    containerColor: Color,
    textColor: Color,
    onConfirmation: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Corner radius and title padding come from dimension resources, while font sizes are fixed sp
    // values.
    AlertDialog(
        title = {
            Text(
                modifier = modifier.padding(
                    top = dimensionResource(R.dimen.padding_large),
                    bottom = dimensionResource(R.dimen.padding_medium),
                ),
                text = dialogTitle,
                fontSize = 24.sp,
                fontWeight = FontWeight.W400,
                lineHeight = 32.sp,
            )
        },
        text = {
            Text(
                text = dialogText,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                lineHeight = 20.sp,
            )
        },
        onDismissRequest = { onDismiss() },
        containerColor = containerColor,
        shape = RoundedCornerShape(dimensionResource(R.dimen.contact_remove_dialog_radius)),
        confirmButton = {
            TextButton(
                onClick = { onConfirmation() },
            ) {
                // The confirm label uses weight W500, heavier than the W400 title and body, and
                // takes its colour from textColor.
                Text(
                    text = confirmButtonText,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 20.sp,
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = { onDismiss() },
            ) {
                // This label is styled exactly like the confirm label, so the two buttons differ
                // only in their text and in the slot AlertDialog gives each one.
                Text(
                    text = dismissButtonText,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 20.sp,
                )
            }
        },
    )
}

/**
 * The callbacks do nothing, so tapping either button in the preview has no effect.
 */
@Composable
@Preview
private fun RemoveContactDialogPreview() {
    // The theme supplies the Material defaults for any colours and shapes the dialog does not set
    // itself.
    MagicBadgeTheme {
        // Every colour is passed explicitly because RemoveContactDialog has no defaults for them.
        RemoveContactDialog(
            dialogTitle = "Remove alex@contacts.example",
            dialogText = "Are you sure you want to delete this contact?",
            dismissButtonText = "Cancel",
            confirmButtonText = "Delete",
            containerColor = Color(0xFFFEF7FF),
            textColor = Color(0xFF000000),
            onDismiss = {},
            onConfirmation = {},
        )
    }
}
