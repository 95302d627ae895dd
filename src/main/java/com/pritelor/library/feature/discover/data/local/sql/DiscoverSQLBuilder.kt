/*
 * Builds the SQL queries that read discover screens, their linked containers, screen sequences and
 * quick links, and maps the resulting cursor rows into screen and container DTOs. Each query's
 * projection fixes the column order, and the index constants in the companion object must follow
 * that order because the mappers read columns by position. Quick links are loaded by their own
 * query; the caller passes them to toDiscoverScreens as (container id, link) pairs, and each
 * container picks out its own. toDiscoverScreens needs the rows sorted by screen id, which
 * ORDER_BY provides.
 */
package com.pritelor.library.feature.discover.data.local.sql

import android.database.Cursor
import com.pritelor.library.feature.discover.data.model.DiscoverActionDTO
import com.pritelor.library.feature.discover.data.model.DiscoverContainerDTO
import com.pritelor.library.feature.discover.data.model.DiscoverImageDTO
import com.pritelor.library.feature.discover.data.model.DiscoverQuickLinkDTO
import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO
import com.pritelor.library.feature.schedule.util.getBoolean
import com.selbero.azimov.util.SqlQuery

internal class DiscoverSQLBuilder {
    companion object {
        // IDs
        const val DISCOVER_SCREEN_INDEX = 0
        const val DISCOVER_SCREEN_NAME_INDEX = 1
        const val DISCOVER_SCREEN_START_TIME_INDEX = 2
        /**
         * Index into rows of buildSequenceQuery, which use DiscoverLinksTable.PROJECTION, not
         * PROJECTION.
         */
        const val DISCOVER_LINK_SEQUENCE_ID = 0

        /**
         * Position of the container id, which PROJECTION selects under the alias
         * discover_container; a NULL here means the row has no container.
         */
        const val CONTAINER_ID_INDEX = 3

        // Container details
        const val CONTAINER_TYPE_INDEX = 4
        const val CONTAINER_TITLE_INDEX = 5
        const val CONTAINER_SUBTITLE_INDEX = 6

        /**
         * These positions, including the last three without the INDEX suffix, must match the order
         * of PROJECTION; inserting a column there shifts every later index.
         */
        const val CONTAINER_SORT_ORDER_INDEX = 7
        const val CONTAINER_MAX_VISIBLE_INDEX = 8
        const val CONTAINER_OBJECT_TYPE_INDEX = 9
        const val CONTAINER_OBJECT_SUBTYPE_INDEX = 10
        const val CONTAINER_DETAILS_DISPLAY_TYPE_INDEX = 11
        const val CONTAINER_SOURCE_INDEX = 12
        const val CONTAINER_TIMEFRAME_INDEX = 13
        const val CONTAINER_BACKGROUND_COLOR_INDEX = 14
        const val CONTAINER_ACTION_TITLE_INDEX = 15
        const val CONTAINER_ACTION_LINK_INDEX = 16
        const val CONTAINER_IMAGE_URL_INDEX = 17
        const val CONTAINER_IMAGE_WIDTH_INDEX = 18
        const val CONTAINER_IMAGE_HEIGHT_INDEX = 19
        const val CONTAINER_LIST_ID_INDEX = 20
        const val CONTAINER_DARK_OVERLAY_INDEX = 21
        const val CONTAINER_LAYOUT_TYPE = 22
        const val CONTAINER_IMAGE_LAYOUT = 23
        const val CONTAINER_WITH_IMAGE = 24

        // QuickLinks
        const val QUICK_LINKS_CONTAINER_ID_INDEX = 0
        /**
         * Positions in QUICK_LINKS_PROJECTION, not in PROJECTION.
         */
        const val QUICK_LINKS_LINK_INDEX = 1
        const val QUICK_LINKS_LABEL_INDEX = 2
        const val QUICK_LINKS_IMAGE_URL_INDEX = 3

        /**
         * Columns are table-qualified through row() because the screen and container tables both
         * have an id column.
         */
        val PROJECTION = arrayOf(
                DiscoverScreenTable.row(DiscoverScreenTable.Columns.ID),
                DiscoverScreenTable.row(DiscoverScreenTable.Columns.NAME),
                DiscoverScreenTable.row(DiscoverScreenTable.Columns.START_TIME),
                "${DiscoverContainerTable.row(DiscoverContainerTable.Columns.ID)} AS discover_container",
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.TYPE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.TITLE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.SUBTITLE),

                DiscoverContainerTable.row(DiscoverContainerTable.Columns.SORT_ORDER),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.MAX_VISIBLE_COUNT),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.OBJECT_TYPE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.OBJECT_SUBTYPE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.DETAILS_DISPLAY_TYPE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.SOURCE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.TIMEFRAME),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.BACKGROUND_COLOR),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.ACTION_TITLE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.ACTION_LINK),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.IMAGE_URL),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.IMAGE_WIDTH),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.IMAGE_HEIGHT),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.LIST_ID),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.DARK_OVERLAY),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.LAYOUT_TYPE),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.IMAGE_LAYOUT),
                DiscoverContainerTable.row(DiscoverContainerTable.Columns.WITH_IMAGE)
        )

        /**
         * The ? is bound to the screen id passed to appendWhere in buildQuery.
         */
        val WHERE = "${DiscoverScreenTable.row(DiscoverScreenTable.Columns.ID)} = ?"
        /**
         * Sorting by screen id first keeps each screen's rows together, which the grouping in
         * toDiscoverScreens depends on; containers within a screen then follow their sort order.
         */
        val ORDER_BY = "${DiscoverScreenTable.row(DiscoverScreenTable.Columns.ID)}, ${DiscoverContainerTable.row(DiscoverContainerTable.Columns.SORT_ORDER)} COLLATE NOCASE"
        /**
         * A LEFT JOIN keeps a screen with no links as one row whose container columns are NULL.
         */
        private val LINKS_JOIN = "LEFT JOIN local_discover_screen_container_links_v2 ON ${DiscoverScreenTable.row(DiscoverScreenTable.Columns.ID)} = ${DiscoverLinksTable.row(DiscoverLinksTable.Columns.DISCOVER_SCREEN)}"
        /**
         * Containers join through the link table, so each row holds one screen paired with one
         * linked container.
         */
        private val CONTAINER_JOIN = "LEFT JOIN local_discover_container_v4 ON ${DiscoverContainerTable.row(DiscoverContainerTable.Columns.ID)} = ${DiscoverLinksTable.row(DiscoverLinksTable.Columns.DISCOVER_CONTAINER)}"
        /**
         * Joins screen, then links, then containers in that order; CONTAINER_JOIN refers to the
         * link table, so it must come after LINKS_JOIN.
         */
        val TABLES =
            "${DiscoverScreenTable.TABLE_NAME} $LINKS_JOIN $CONTAINER_JOIN"

        /**
         * Filters link rows by their sequence column; bound in buildSequenceQuery.
         */
        val WHERE_SEQUENCE = "${DiscoverLinksTable.row(DiscoverLinksTable.Columns.DISCOVER_SEQUENCE)} = ?"
        /**
         * A LEFT JOIN keeps link rows even when their screen row is missing.
         */
        private val LINKS_JOIN_SEQUENCE = "LEFT JOIN ${DiscoverScreenTable.TABLE_NAME} ON ${DiscoverLinksTable.row(DiscoverLinksTable.Columns.DISCOVER_SCREEN)} = ${DiscoverScreenTable.row(DiscoverScreenTable.Columns.ID)} "
        val TABLES_SEQUENCE =
            "local_discover_screen_container_links_v2 $LINKS_JOIN_SEQUENCE"

        // QuickLinks
        val QUICK_LINKS_PROJECTION = arrayOf(
            DiscoverQuickLinksTable.row(DiscoverQuickLinksTable.Columns.CONTAINER_ID),
            DiscoverQuickLinksTable.row(DiscoverQuickLinksTable.Columns.LINK),
            DiscoverQuickLinksTable.row(DiscoverQuickLinksTable.Columns.LABEL),
            DiscoverQuickLinksTable.row(DiscoverQuickLinksTable.Columns.IMAGE_URL)
        )
    }

    /**
     * Returns the joined screen and container rows for one screen, or for every screen when no id
     * is given, sorted for toDiscoverScreens.
     */
    fun buildQuery(discoverId: String?): SqlQuery {
        val discoverIdQueryBuilder = SqlQuery.Builder()
            .setTables(TABLES)
            .setProjection(PROJECTION)
            .orderBy(ORDER_BY)

        // A null or empty id adds no filter, so every screen's rows are returned.
        if (!discoverId.isNullOrEmpty()) {
            discoverIdQueryBuilder.appendWhere(WHERE, discoverId)
        }

        return discoverIdQueryBuilder.build()
    }

    /**
     * Groups the joined rows by screen id, giving one result row per screen, so the row count is
     * the number of screens. No projection is set, so the selected columns are whatever SqlQuery
     * uses by default.
     */
    fun buildQueryCount(): SqlQuery {
        val discoverIdQueryBuilder = SqlQuery.Builder()
            .setDistinct(true)
            .setTables(TABLES)
            .groupBy(DiscoverScreenTable.row(DiscoverScreenTable.Columns.ID))

        return discoverIdQueryBuilder.build()
    }

    /**
     * Reads link rows joined to their screens, filtered by sequence id when one is given;
     * getDiscoverID reads the result.
     */
    fun buildSequenceQuery(discoverSequenceId: String?): SqlQuery {
        val discoverIdQueryBuilder = SqlQuery.Builder()
                .setTables(TABLES_SEQUENCE)
                .setProjection(DiscoverLinksTable.PROJECTION)

        if (!discoverSequenceId.isNullOrEmpty()) {
            discoverIdQueryBuilder.appendWhere(WHERE_SEQUENCE, discoverSequenceId)
        }

        return discoverIdQueryBuilder.build()
    }

    /**
     * Reads every quick link with no filter; callers pair each result with its container id before
     * passing the list to toDiscoverScreens.
     */
    fun buildQuickLinksQuery(): SqlQuery {
        return SqlQuery.Builder()
            .setTables("local_discover_quicklinks_v1")
            .setProjection(QUICK_LINKS_PROJECTION)
            .build()
    }

    /**
     * Returns the first projected column of the last row in the cursor, or an empty string if the
     * cursor has no rows.
     */
    fun getDiscoverID(cursor: Cursor): String {
        var discoverScreenID = ""

        // Each row overwrites the previous value, so only the last row counts.
        while (cursor.moveToNext()) {
            discoverScreenID = cursor.getString(DISCOVER_LINK_SEQUENCE_ID)
        }

        return discoverScreenID
    }

    /**
     * Walks the sorted rows, starting a new container list each time the screen id changes, and
     * returns the screen whose rows come last. For rows with screen ids A, A, B, a DTO for A with
     * two containers is built when B appears, then replaced by B's DTO at the end. The result is
     * null for an empty cursor.
     */
    fun toDiscoverScreens(
        cursor: Cursor,
        quickLinksWithContainerId: List<Pair<String, DiscoverQuickLinkDTO>>
    ): DiscoverScreenDTO? {
        var discoverScreensIndex: String? = null
        var discoverScreenName: String? = null
        var discoverScreenStartTime: String? = null
        var discoverScreens: DiscoverScreenDTO? = null
        var discoverContainers = mutableListOf<DiscoverContainerDTO>()

        while (cursor.moveToNext()) {
            val discoverScreenIndex = cursor.getString(DISCOVER_SCREEN_INDEX)

            // The first row opens the first group and takes the screen's name and start time from
            // it.
            if (discoverScreensIndex == null) {
                discoverScreensIndex = discoverScreenIndex
                discoverScreenName = cursor.getString(DISCOVER_SCREEN_NAME_INDEX)
                discoverScreenStartTime =
                    cursor.getString(DISCOVER_SCREEN_START_TIME_INDEX)
            } else if (discoverScreensIndex != discoverScreenIndex) {
                // Builds the DTO for the group that just ended; a missing name or start time
                // becomes an empty string.
                discoverScreens = DiscoverScreenDTO(discoverScreensIndex, discoverScreenName.orEmpty(), discoverScreenStartTime.orEmpty(), discoverContainers)
                discoverScreensIndex = discoverScreenIndex
                discoverScreenName = cursor.getString(DISCOVER_SCREEN_NAME_INDEX)
                discoverScreenStartTime =
                    cursor.getString(DISCOVER_SCREEN_START_TIME_INDEX)
                // A fresh list is needed because the previous DTO holds a reference to the old
                // one.
                discoverContainers = mutableListOf<DiscoverContainerDTO>()
            }

            // Null for a screen with no linked container, so such a screen gets an empty list.
            val discoverContainer = toDiscoverContainer(cursor, quickLinksWithContainerId)
            discoverContainer?.let {
                discoverContainers.add(it)
            }
        }

        // Builds the DTO for the last group, which no later id change would otherwise trigger.
        if (discoverScreensIndex != null) {
            discoverScreens = DiscoverScreenDTO(
                discoverScreensIndex,
                discoverScreenName.orEmpty(),
                discoverScreenStartTime.orEmpty(), discoverContainers
            )
        }

        return discoverScreens
    }

    /**
     * Maps the container columns of the current row, leaving the cursor position unchanged.
     * Returns null when the container id is NULL. Image and action are built before that check,
     * but they only reach a DTO when a container exists.
     */
    private fun toDiscoverContainer(
        cursorFromDB: Cursor,
        quickLinksWithContainerId: List<Pair<String, DiscoverQuickLinkDTO>>
    ): DiscoverContainerDTO? {
        val imageURL = if (cursorFromDB.isNull(CONTAINER_IMAGE_URL_INDEX)) null else cursorFromDB.getString(CONTAINER_IMAGE_URL_INDEX)
        val image = if (imageURL != null) {
            // Android cursors return 0 for NULL integers, so an image with a URL but no size gets
            // 0 by 0.
            val width = cursorFromDB.getInt(CONTAINER_IMAGE_WIDTH_INDEX)
            val height = cursorFromDB.getInt(CONTAINER_IMAGE_HEIGHT_INDEX)
            DiscoverImageDTO(imageURL, width, height)
        } else {
            null
        }


        val actionTitle = if (cursorFromDB.isNull(CONTAINER_ACTION_TITLE_INDEX)) {
            null
        } else {
            cursorFromDB.getString(CONTAINER_ACTION_TITLE_INDEX)
        }
        val actionLink = if (cursorFromDB.isNull(CONTAINER_ACTION_LINK_INDEX)) {
            null
        } else {
            cursorFromDB.getString(CONTAINER_ACTION_LINK_INDEX)
        }

        // An action exists when either part is present; the missing part becomes empty, so a title
        // "More" with a NULL link gives ("More", "").
        val action = if (actionTitle == null && actionLink == null) {
            null
        } else {
            DiscoverActionDTO(actionTitle.orEmpty(), actionLink.orEmpty())
        }

        // Android cursors return null for NULL text, so a screen row with no container ends the
        // mapping here.
        return cursorFromDB.getString(CONTAINER_ID_INDEX)?.let { containerId ->
            val quickLinks = quickLinksWithContainerId.filter { it.first == containerId }.map { it.second }
            val containerType = cursorFromDB.getString(CONTAINER_TYPE_INDEX)
            val sortOrder = cursorFromDB.getInt(CONTAINER_SORT_ORDER_INDEX)
            val title = cursorFromDB.getString(CONTAINER_TITLE_INDEX)
            val subtitle = if (cursorFromDB.isNull(CONTAINER_SUBTITLE_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_SUBTITLE_INDEX)
            }

            val backgroundColor = if (cursorFromDB.isNull(CONTAINER_BACKGROUND_COLOR_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_BACKGROUND_COLOR_INDEX)
            }
            val maxVisibleCount = if (cursorFromDB.isNull(CONTAINER_MAX_VISIBLE_INDEX)) {
                null
            } else {
                cursorFromDB.getInt(CONTAINER_MAX_VISIBLE_INDEX)
            }

            val objectType = if (cursorFromDB.isNull(CONTAINER_OBJECT_TYPE_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_OBJECT_TYPE_INDEX)
            }
            val objectSubType = if (cursorFromDB.isNull(CONTAINER_OBJECT_SUBTYPE_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_OBJECT_SUBTYPE_INDEX)
            }

            val detailsDisplayType = if (cursorFromDB.isNull(CONTAINER_DETAILS_DISPLAY_TYPE_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_DETAILS_DISPLAY_TYPE_INDEX)
            }

            val source = if (cursorFromDB.isNull(CONTAINER_SOURCE_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_SOURCE_INDEX)
            }

            val timeFrame = if (cursorFromDB.isNull(CONTAINER_TIMEFRAME_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_TIMEFRAME_INDEX)
            }

            val listId = if (cursorFromDB.isNull(CONTAINER_LIST_ID_INDEX)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_LIST_ID_INDEX)
            }

            // Uses getBoolean from the schedule util, unlike the isNull checks on the other
            // optional columns.
            val darkOverlay = cursorFromDB.getBoolean(CONTAINER_DARK_OVERLAY_INDEX)
            val layoutType = if (cursorFromDB.isNull(CONTAINER_LAYOUT_TYPE)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_LAYOUT_TYPE)
            }

            val imageLayout = if (cursorFromDB.isNull(CONTAINER_IMAGE_LAYOUT)) {
                null
            } else {
                cursorFromDB.getString(CONTAINER_IMAGE_LAYOUT)
            }

            val withImage = cursorFromDB.getBoolean(CONTAINER_WITH_IMAGE)

            DiscoverContainerDTO(
                containerId,
                containerType,
                sortOrder,
                title,
                subtitle,
                backgroundColor,
                maxVisibleCount,
                objectType,
                objectSubType,
                detailsDisplayType,
                source,
                timeFrame,
                action,
                image,
                listId,
                darkOverlay,
                quickLinks,
                layoutType,
                imageLayout,
                withImage
            )
        }
    }
}
