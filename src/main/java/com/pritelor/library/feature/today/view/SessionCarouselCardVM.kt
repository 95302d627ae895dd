package com.pritelor.library.feature.today.view

import android.net.Uri
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier

/**
 * A session of the attendee's agenda: its time pair (display text, accessibility text), title,
 * actions and the uri of its details.
 */
data class SessionCarouselCardVM(
    override val id: ObjectIdentifier,
    val time: Pair<String, String>,
    val title: String,
    val actions: Map<ActionType, ActionModel>?,
    val uri: Uri? = null,
) : CarouselCardVM
