/*
 * Decides for each pager page whether to show a centred empty message or a LazyColumn. The
 * caller's content lambda adds the rows. contacts is only tested for emptiness and is never
 * iterated here.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

/**
 * A page of the pager: [emptyMessage] when [contacts] is empty, else the rows [content] adds.
 */
@Composable
fun ContactsList(
    contacts: List<ContactDetails>,
    emptyMessage: String,
    theming: MyContactsTheming,
    modifier: Modifier = Modifier,
    content: LazyListScope.() -> Unit,
) {
    // Only contacts decides this branch. When it is empty, content is never run, so any rows it
    // would add are not shown.
    if (contacts.isEmpty()) {
        Text(
            text = emptyMessage,
            modifier = modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.padding_medium)),
            color = theming.emptyMessageTextColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    } else {
        // fillMaxSize lets the lazy list take the whole page, while the empty message fills only
        // the width.
        LazyColumn(modifier = modifier.fillMaxSize(), content = content)
    }
}
