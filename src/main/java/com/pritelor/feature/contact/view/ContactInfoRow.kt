/*
 * Draws one icon-and-text row of the contact card. The row takes taps only when a handler is
 * given, and the icon uses the text's colour.
 */
package com.pritelor.feature.contact.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pritelor.feature.common.CommonTheming
import com.pritelor.magicbadge.R

/** One value of a contact card (an email, a phone number ...) after its icon; tapping it hands the value to [onClick] when given. */
@Composable
fun ContactInfoRow(
    value: String,
    theming: CommonTheming,
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
    onClick: ((String) -> Unit)? = null,
) {
    // clickable is applied only when onClick is non-null, so rows without a handler get no ripple
    // or click semantics. It comes before padding, so the tap area includes the vertical padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .let { if (onClick != null) it.clickable { onClick(value) } else it }
            .padding(vertical = dimensionResource(R.dimen.padding_extra_small)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative (null contentDescription), so a screen reader reads only the
        // value. It is tinted with the same colour as the text.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = theming.genericTextColor,
        )
        Text(text = value, color = theming.genericTextColor, fontSize = 14.sp, fontWeight = FontWeight.W400)
    }
}
