/*
 * Data implementation of EntityViewModel that adds favorite state and a callback receiving a
 * Context and the new value.
 */
package com.pritelor.library.feature.schedule.view.model

import android.content.Context
import com.pritelor.core.model.ObjectIdentifier

/**
 * Defaults are not favorite and a no-op callback; the lambda takes part in equality by reference.
 */
data class DefaultEntityViewModel(
    override val title: String,
    override val pictureUrl: String? = null,
    override val subtitle: String? = null,
    override val id: ObjectIdentifier,
    override val favorite: Boolean = false,
    override val onFavoriteChanged: (Context, Boolean) -> Unit = { _, _ -> },
) : EntityViewModel
