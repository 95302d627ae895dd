package com.pritelor.feature.contactform.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.sp
import com.pritelor.magicbadge.R

/**
 * The banner over a form not filled in yet: the semantics' banner text on the theming's banner
 * colour.
 */
@Composable
fun ContactFormBanner(
    theming: ContactFormTheming,
    semantics: ContactFormSemantics,
    modifier: Modifier = Modifier,
) {
    Text(
        text = semantics.bannerText,
        modifier = modifier
            .fillMaxWidth()
            .background(theming.bannerColor)
            .padding(dimensionResource(R.dimen.padding_medium)),
        color = theming.bannerTextColor,
        fontSize = 14.sp
    )
}
