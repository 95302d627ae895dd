/*
 * Shows a date header as uppercased text, aligned to the start of a full-width column. A separate
 * content description sets what accessibility services announce. A preview renders a sample inside
 * the discover theme.
 */
package com.pritelor.library.feature.discover.view.sections.sessions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme

@Composable
fun SessionDate(
    title: String,
    contentDescription: String,
    color: Color,
    fontSize: TextUnit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // The caller's modifier is applied to this Text as well as to the Column, so whatever it
        // sets takes effect at both levels.
        Text(
            text = title.uppercase(),
            modifier = modifier
                .semantics {
                    // Screen readers read this string instead of the shown text, so they can get
                    // the mixed-case form rather than the uppercased one.
                    this.contentDescription = contentDescription
                },
            color = color,
            fontSize = fontSize
        )
    }
}

/**
 * The 700dp width lets the full-width column be seen stretching past the text.
 */
@Preview(widthDp = 700)
@Composable
private fun SessionsDateHeaderPreview() {
    DiscoverScreenTheme {
        SessionDate(
            title = "Wed, OCT 13",
            contentDescription = "Wed, OCT 13",
            color = MaterialTheme.colors.onSurface,
            fontSize = 11.sp
        )
    }
}
