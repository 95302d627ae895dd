/*
 * Reads entities and their categories from a SQLCipher database held in a StateFlow and turns the
 * rows into DTOs for an entity list and its category filters. Each public method waits for the
 * database through getDatabase, builds its SqlQuery with a private builder, and runs it inside a
 * transaction. It walks the cursor row by row with generateSequence and closes the cursor in a
 * finally block. The methods share no mutable state besides the database flow, so they can be
 * called in any order. Errors raised while querying are logged, and the method returns null, an
 * empty result or a partly filled result instead of throwing.
 */
package com.pritelor.entitylist.data.local

import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.generateSequence
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.database.util.CursorUtil.getIntOrNullFromColumnName
import com.pritelor.database.util.CursorUtil.getStringOrNullFromColumnName
import com.pritelor.entitylist.data.local.tables.EventTypeTable
import com.pritelor.entitylist.data.model.EntityCategoryDTO
import com.pritelor.entitylist.data.model.EntityChildCategoryFilterDTO
import com.pritelor.entitylist.data.model.EntityDTO
import com.pritelor.entitylist.data.model.EntityListDTO
import com.pritelor.entitylist.data.model.EntityParentCategoryFilterDTO
import com.pritelor.filters.data.model.ChildCategoryFilterDTO
import com.pritelor.filters.data.model.ParentCategoryFilterDTO
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import net.zetetic.database.sqlcipher.SQLiteDatabase

internal open class DefaultEntityListLocalDataSource(
    private val scheduleDatabase: StateFlow<SQLiteDatabase?>,
) : EntityListLocalDataSource {

    /**
     * Suspends until the flow holds a non-null database and returns that one. While the flow stays
     * null, every caller stays suspended.
     */
    private suspend fun getDatabase() = scheduleDatabase.filterNotNull().first()

    /**
     * Adds a correlated subquery to the projection that joins each linked category as
     * "serial:name", sorted case-insensitively by name and separated by a comma and two spaces,
     * for example "4:Music,  7:Sport". Rows are limited to one details_display_type and grouped
     * per serial. They are ordered by sort_order with nulls last, then name_index, then name_last.
     */
    private fun getAllEntitiesWithCategoriesQuery(type: String): SqlQuery = SqlQuery.Builder()
        .setTables("event_type")
        .setProjection(
            EventTypeTable.ENTITY_LIST_PROJECTION + arrayOf(
                """(
    SELECT GROUP_CONCAT(serial || ':' || name, ',  ')
    FROM (
        SELECT 
            event_type_category.serial AS serial, event_type_category.name AS name
        FROM event_type_event_type_category_links
        JOIN event_type_category
        ON event_type_category.serial = 
            event_type_event_type_category_links.event_type_category
        WHERE event_type_event_type_category_links.event_type = 
            event_type.serial
        ORDER BY event_type_category.name COLLATE NOCASE
    )
) AS categories""",
            ),
        )
        .appendWhere("details_display_type = ?", type)
        .groupBy("event_type.serial")
        .orderBy("event_type.sort_order NULLS LAST, name_index, name_last COLLATE NOCASE")
        .build()

    /**
     * Returns null when the serial column is null, so mapNotNull in getEntities skips that row.
     */
    private fun Cursor.toEntityDTOWithCategoryConcatOrNull(): EntityDTO? {
        val serial = getStringOrNullFromColumnName("serial")
            ?: return null

        // Get the various fields.
        val originalSerial = getStringOrNullFromColumnName("original_serial")
        val name = getStringOrNullFromColumnName("name").orEmpty()
        val subtitle = getStringOrNullFromColumnName("subtitle")
        val pictureUrl = getStringOrNullFromColumnName("picture_url").orEmpty()
        // The split separator must match the GROUP_CONCAT separator in
        // getAllEntitiesWithCategoriesQuery. Blank pieces are dropped, and a null column gives an
        // empty list.
        val categories = getStringOrNullFromColumnName("categories")
            ?.split(",  ")
            ?.filter { it.isNotBlank() }
            ?.map {
                // limit = 2 splits only at the first colon, so "4:Rock: Live" gives serial "4" and
                // name "Rock: Live". A piece with no colon yields one element, so serial and name
                // both become that whole piece.
                val splitCategory = it.split(":", limit = 2)
                EntityCategoryDTO(
                    serial = splitCategory.firstOrNull().orEmpty().trim(),
                    name = splitCategory.lastOrNull().orEmpty().trim(),
                    null,
                )
            }.orEmpty()

        // Every entity gets the object type "entity", with its serial as the id.
        return EntityDTO(
            identifier = ObjectIdentifier(
                objectType = ObjectType(type = "entity"),
                id = serial,
            ),
            originalId = originalSerial,
            name = name,
            subtitle = subtitle,
            pictureUrl = pictureUrl,
            categories = categories,
        )
    }

    /**
     * Produces one row per entity–category link. The inner joins drop entities that have no
     * category. For a top-level category (parent_ref NULL or 0), the parent columns hold the
     * category itself and the child columns are NULL. Example: category 7 "Jazz" with parent_ref 3
     * "Music" gives parent_id 3, parent_name Music, child_id 7, child_name Jazz. If parent_ref
     * points to no row, the parent falls back to the category itself while the child columns still
     * hold it.
     */
    private fun getEntityCategoryMapByTypeQuery(type: String): SqlQuery = SqlQuery.Builder()
        .setTables("event_type AS et")
        .join(
            "event_type_event_type_category_links AS etcl",
            "et.serial = etcl.event_type",
        )
        .join(
            "event_type_category AS cat",
            "cat.serial = etcl.event_type_category",
        )
        .leftJoin(
            "event_type_category AS par",
            "par.serial = cat.parent_ref",
        )
        .setProjection(
            arrayOf(
                "et.serial AS entity_id",
                "COALESCE(par.serial, cat.serial) AS parent_id",
                "COALESCE(par.name, cat.name) AS parent_name",
                """CASE WHEN cat.parent_ref IS NULL OR cat.parent_ref = 0 THEN NULL ELSE cat.serial END AS child_id""",
                """CASE WHEN cat.parent_ref IS NULL OR cat.parent_ref = 0 THEN NULL ELSE cat.name END AS child_name""",
            ),
        )
        .appendWhere("et.details_display_type = ?", type)
        .build()

    /**
     * SQLite sorts NULL first, so top-level rows with a NULL parent_ref are read before rows that
     * reference a numeric parent. getFiltersAndKeepOrder only adds a child when its parent key is
     * already in the map.
     */
    private fun getFiltersAndKeepOrderQuery(): SqlQuery = SqlQuery.Builder()
        .setTables("event_type_category AS etc")
        .orderBy("parent_ref")
        .build()

    /**
     * Unordered read of every category row. getOnlyChildCategories does not depend on row order.
     */
    private fun getOnlyChildLookupTableQuery(): SqlQuery = SqlQuery.Builder()
        .setTables("event_type_category AS etc")
        .build()

    /**
     * Retrieves the entities for a given type.
     *
     * @param type The type of entities to retrieve.
     * @return The entity list DTO containing the retrieved entities, or null if an error occurred.
     */
    override suspend fun getEntities(type: String): EntityListDTO? {
        val database = getDatabase()
        // Declared outside the try blocks so the outer catch can return it. It stays null if the
        // query or the mapping fails before assignment.
        var entityList: EntityListDTO? = null
        try {
            if (database == null || database.isOpen.not()) {
                Log.i(TAG, "Error on DB while executing get entities query.")
                return null
            }

            var cursor: Cursor? = null

            // endTransaction in finally always closes the transaction. setTransactionSuccessful is
            // reached only when the whole list was built.
            database.beginTransaction()
            try {
                cursor = database.query(getAllEntitiesWithCategoriesQuery(type))
                // listSn is a fresh random UUID on every call, so two reads of the same data get
                // different identifiers.
                entityList = EntityListDTO(
                    listSn = UUID.randomUUID().toString(),
                    type = type,
                    entities = cursor
                        .generateSequence()
                        .mapNotNull { it.toEntityDTOWithCategoryConcatOrNull() }
                        .toList(),
                )
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                // The exception is swallowed here, so entityList stays null and the method returns
                // null.
                Log.e(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
                // The cursor is still null when the query itself threw, so the safe call skips
                // closing.
                cursor?.also { it.safeClose() }
            }

            return entityList
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.i(TAG, "Error on DB while executing get entities query.")
            return entityList
        }
    }

    /**
     * Retrieves a map of entity categories by type.
     *
     * @param type The type of entity to filter by.
     * @return A map where the keys are the entity IDs and the values are maps where the keys are [ParentCategoryFilterDTO] objects
     * and the values are lists of [ChildCategoryFilterDTO] objects.
     */
    override suspend fun getEntityCategoryMapByType(
        type: String,
    ): Map<String, Map<ParentCategoryFilterDTO, List<ChildCategoryFilterDTO>>> {
        val database = getDatabase()
        try {
            // linkedMapOf keeps entities in cursor order. The query has no ORDER BY, so that order
            // is whatever SQLite returns.
            val result = linkedMapOf<
                String,
                MutableMap<ParentCategoryFilterDTO, MutableList<ChildCategoryFilterDTO>>,
                >()

            if (database == null || database.isOpen.not()) {
                Log.i(TAG, "Error on DB while executing get entity filters query.")
                return emptyMap()
            }

            var cursor: Cursor? = null

            database.beginTransaction()
            try {
                cursor = database.query(getEntityCategoryMapByTypeQuery(type))
                cursor.generateSequence().forEach {
                    // Rows without an entity id, parent id or parent name are skipped. The child
                    // columns are allowed to be null.
                    val entityId =
                        cursor.getStringOrNullFromColumnName("entity_id") ?: return@forEach
                    val parentId =
                        cursor.getStringOrNullFromColumnName("parent_id") ?: return@forEach
                    val parentName =
                        cursor.getStringOrNullFromColumnName("parent_name") ?: return@forEach
                    val childId =
                        cursor.getStringOrNullFromColumnName("child_id")
                    val childName =
                        cursor.getStringOrNullFromColumnName("child_name")

                    // Every key is built with an empty children list. If the DTO compares by
                    // value, rows for the same parent therefore land on one key.
                    val parent = EntityParentCategoryFilterDTO(
                        serial = parentId,
                        name = parentName,
                        children = emptyList(),
                    )
                    // A child is built only when both its id and name are present. Top-level links
                    // leave their parent with an empty list.
                    val child =
                        if (childId != null && childName != null) {
                            EntityChildCategoryFilterDTO(
                                serial = childId,
                                name = childName,
                            )
                        } else {
                            null
                        }

                    // Example: entity e1 linked to Jazz and Rock under Music and to top-level
                    // Sport gives {e1: {Music: [Jazz, Rock], Sport: []}}.
                    result
                        .getOrPut(entityId) { linkedMapOf() }
                        .getOrPut(parent) { mutableListOf() }
                        .apply {
                            if (child != null) {
                                add(child)
                            }
                        }
                }
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                // After a SQLiteException, result still holds the rows read so far, and that
                // partial map is returned.
                Log.e(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
                cursor?.also { it.safeClose() }
            }

            // Copies each mutable child list with toList so callers receive read-only lists.
            return result.mapValues { (_, value) ->
                value.mapValues { (_, childList) -> childList.toList() }
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.i(TAG, "Error on DB while executing get entity filters query.")
            return emptyMap()
        }
    }

    /**
     * Retrieves a map of parent category filters and their corresponding child category filters,
     * while keeping the order of the parent category filters.
     *
     * @return A map of parent category filters to their corresponding child category filters.
     */
    override suspend fun getFiltersAndKeepOrder(): Map<ParentCategoryFilterDTO, List<ChildCategoryFilterDTO>> {
        val database = getDatabase()
        try {
            // Kotlin's mutableMapOf keeps insertion order, so parents come out in cursor order.
            val hierarchicalMap = mutableMapOf<ParentCategoryFilterDTO, MutableList<ChildCategoryFilterDTO>>()

            if (database == null || database.isOpen.not()) {
                Log.i(TAG, "Error on DB while executing get entity filters query.")
                return emptyMap()
            }

            var cursor: Cursor? = null

            database.beginTransaction()
            try {
                cursor = database.query(getFiltersAndKeepOrderQuery())
                cursor.generateSequence().forEach {
                    // A null show_in_filters counts as shown. Only the value 1 also shows; any
                    // other value hides.
                    val showInFilters = cursor.getIntOrNullFromColumnName("show_in_filters")
                        .let { isShowInFilters ->
                            isShowInFilters == null || isShowInFilters == 1
                        }
                    val parentRef = cursor.getStringOrNullFromColumnName("parent_ref")
                    val name = cursor.getStringOrNullFromColumnName("name") ?: return@forEach
                    val serial = cursor.getStringOrNullFromColumnName("serial") ?: return@forEach

                    // A row with parent_ref "0" or null is top-level. Its serial "0" is excluded,
                    // and hidden top-level rows are never added.
                    if (parentRef == "0" || parentRef == null) {
                        if (showInFilters && serial != "0") {
                            val parent = EntityParentCategoryFilterDTO(
                                serial = serial,
                                name = name,
                                children = emptyList(),
                            )
                            // For duplicate parent keys, the first row wins and its collected
                            // children are kept.
                            if (hierarchicalMap[parent] == null) {
                                hierarchicalMap[parent] = emptyList<ChildCategoryFilterDTO>()
                                    .toMutableList()
                            }
                        }
                    } else {
                        // A child is appended only when a matching parent key already exists.
                        // Otherwise ?.add does nothing and the row is dropped, which is what
                        // happens to children of hidden or later-sorted parents.
                        hierarchicalMap[
                            EntityParentCategoryFilterDTO(
                                serial = parentRef,
                                name = name,
                                children = emptyList(),
                            ),
                        ]?.add(
                            EntityChildCategoryFilterDTO(
                                serial = serial,
                                name = name,
                                showInFilters = showInFilters,
                            ),
                        )
                    }
                }
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Log.e(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
                cursor?.also { it.safeClose() }
            }

            // Removes a parent together with all its children if any child is hidden. Example:
            // Music with [Jazz shown, Rock hidden] is dropped entirely. A parent with no children
            // stays, because all() on an empty list is true.
            return hierarchicalMap.filterValues { children ->
                children.all { child -> child.showInFilters }
            }
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.i(TAG, "Error on DB while executing get entity filters query.")
            return emptyMap()
        }
    }

    /**
     * Retrieves a map of child category to parent category map.
     *
     * @return A map where the keys are the child category serials and the values are pairs of the parent category
     * serial and the child category name.
     */
    override suspend fun getOnlyChildCategories(): Map<String, Pair<String, String>> {
        val database = getDatabase()
        try {
            // Maps a child serial to the pair (parent serial, child name). Example: serial 7,
            // parent_ref 3, name Jazz gives "7" to ("3", "Jazz").
            val hierarchicalMap: MutableMap<String, Pair<String, String>> = mutableMapOf()

            if (database == null || database.isOpen.not()) {
                Log.i(TAG, "Error on DB while executing get entity filters query.")
                return emptyMap()
            }

            var cursor: Cursor? = null

            database.beginTransaction()
            try {
                cursor = database.query(getOnlyChildLookupTableQuery())
                cursor.generateSequence().forEach {
                    val parentRef = cursor.getStringOrNullFromColumnName("parent_ref")
                    val name = cursor.getStringOrNullFromColumnName("name") ?: return@forEach
                    val serial = cursor.getStringOrNullFromColumnName("serial") ?: return@forEach
                    // Top-level rows are skipped, so only subcategories become keys. A repeated
                    // serial overwrites the earlier entry.
                    if (parentRef == "0" || parentRef == null) return@forEach
                    hierarchicalMap[serial] = parentRef to name
                }
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                // The partial map collected before the exception is still returned below.
                Log.e(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
                cursor?.also { it.safeClose() }
            }

            return hierarchicalMap
        } catch (e: Exception) {
            Log.e("SQLiteDatabaseExtension", e.message, e)
            Log.i(TAG, "Error on DB while executing get entity filters query.")
            return emptyMap()
        }
    }

    /**
     * TAG is used by the info logs. The error logs use the database's string form or a fixed tag
     * instead.
     */
    companion object {
        const val TAG = "DefaultEntityListLocalDataSource"
    }
}
