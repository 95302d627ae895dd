package com.pritelor.library.feature.schedule.data.local

/**
 * Columns of the schedule database's event table as the sessions queries read them.
 */
object EventTable {
    object AllEvents {
        /**
         * 0 id, 1 name, 2 start, 3 stop, 4 subtitle, 5 picture url, 6 picture plugin code,
         * 7 venue id, 8 session category ids, 9 venue category ids (comma separated), 10 time display.
         */
        @JvmField
        val PROJECTION = arrayOf(
            "event.serial",
            "event.name",
            "event.time_start",
            "event.time_stop",
            "event.subtitle",
            "event.picture_url",
            "event.picture_plugin_code",
            "event.venue",
            "(SELECT group_concat(links.event_category) FROM event_event_category_links AS links" +
                " WHERE links.event = event.serial)",
            "(SELECT group_concat(vlinks.venue_category) FROM venue_venue_category_links AS vlinks" +
                " WHERE vlinks.venue = event.venue)",
            "event.time_display",
        )
    }
}

/**
 * The Allowed table: per-object visibility.
 */
object AllowedTable {
    /** Allowed.allowed value of objects that must not be shown. */
    const val INVISIBLE_VAL = 2
}

object EventCategoryTable {
    object AllCategories {
        /**
         * 0 id, 1 name, 2 priority, 3 picture url, 4 parent category ref, 5 top filter id,
         * 6 top filter name, 7 top filter priority.
         */
        @JvmField
        val PROJECTION = arrayOf(
            "event_category.serial",
            "event_category.name",
            "event_category.priority",
            "event_category.picture_url",
            "event_category.top_filter_ref",
            "top_filter.serial",
            "top_filter.name",
            "top_filter.priority",
        )
    }
}

object EventEventCategoryLinksTable {
    object AllCategoryLinks {
        /** 0 link id, 1 event id, 2 category id (the ancestor category through the closure). */
        @JvmField
        val PROJECTION = arrayOf(
            "event_event_category_links.rowid",
            "event_event_category_links.event",
            "event_category.serial",
        )
    }
}

object VenueCategoryTable {
    object AllCategories {
        /** 0 id, 1 name, 2 priority, 3 picture url. */
        @JvmField
        val PROJECTION = arrayOf(
            "venue_category.serial",
            "venue_category.name",
            "venue_category.priority",
            "venue_category.picture_url",
        )
    }
}

object VenueCategoryClosureTable {
    object AllCategoryLinks {
        /** 0 link id, 1 event id, 2 venue category id (the ancestor category through the closure). */
        @JvmField
        val PROJECTION = arrayOf(
            "venue_venue_category_links.rowid",
            "event.serial",
            "venue_category_closure.parent_ref",
        )
    }
}

object DataExtensionTable {
    object AllExtraData {
        /** 0 object id, 1 key, 2 value. */
        @JvmField
        val PROJECTION = arrayOf(
            "data_extensions.serial_ref",
            "data_extensions.key",
            "data_extensions.value",
        )
    }
}
