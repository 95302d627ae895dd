package com.pritelor.library.feature.discover.view.init

import android.net.Uri
import com.pritelor.library.feature.discover.domain.transform.DiscoverTransformer
import com.selbero.azimov.pojo.Nav

/**
 * Reads the Discover More screen's Nav (`/discoverv2_more?id=..&container_type=..`) into the
 * [DiscoverMore] it shows.
 */
interface DiscoverNavParser {
    /** The Discover More content the Nav names; null without an id or a known container type. */
    fun parse(nav: Nav?): DiscoverMore?
}

/**
 * Reads the query the Discover containers' deeplinks carry: `id`, `discover_name`,
 * `container_type`, `container_title` (both names encoded once more by the links), `source`,
 * `obj_types`, `sub_type`, `details_display_type`, `timeframe`, `list_id`; types are parsed as the
 * sequence's containers are.
 */
open class DefaultDiscoverNavParser(
    private val transformer: DiscoverTransformer = DiscoverTransformer()
) : DiscoverNavParser {

    override fun parse(nav: Nav?): DiscoverMore? {
        val uri = nav?.toUri() ?: return null
        val id = uri.getQueryParameter("id") ?: return null
        val type = uri.getQueryParameter("container_type")?.let { transformer.parseContainerType(it) } ?: return null
        return DiscoverMore(
            id = id,
            discoverName = Uri.decode(uri.getQueryParameter("discover_name").orEmpty()),
            type = type,
            containerTitle = Uri.decode(uri.getQueryParameter("container_title").orEmpty()),
            source = uri.getQueryParameter("source")?.let { transformer.parseSource(it) },
            objType = uri.getQueryParameter("obj_types"),
            subType = uri.getQueryParameter("sub_type"),
            detailDisplayType = uri.getQueryParameter("details_display_type"),
            timeframe = transformer.parseTimeframe(uri.getQueryParameter("timeframe")),
            listId = uri.getQueryParameter("list_id"),
        )
    }
}
