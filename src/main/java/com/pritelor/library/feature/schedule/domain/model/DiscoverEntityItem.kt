/*
 * Extends EntityItem with a title, an optional picture URL and a subtitle that is null unless
 * overridden.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.library.feature.schedule.api.domain.model.EntityItem

public interface DiscoverEntityItem : EntityItem {
    public val title: String
    public val pictureUrl: String?
    public val subtitle: String? get() = null
}
