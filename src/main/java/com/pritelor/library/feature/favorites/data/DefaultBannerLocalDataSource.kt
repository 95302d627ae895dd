/*
 * Loads advertising banners for a page from an SQLCipher database as a Flow. Each database the
 * observable emits becomes a banner list, and only the latest emission is kept under backpressure.
 * Before querying, the code checks for the optional sort_order and alt_text columns, reading prefs
 * first and probing the table otherwise. It then builds a query that fits the columns found.
 * Banner rows are joined with their page links and passed through the cursor mapper. A closed
 * database or any failure gives an empty list instead of an error.
 */
package com.pritelor.library.feature.favorites.data

import com.pritelor.core.util.query
import com.pritelor.library.feature.favorites.data.mapper.BannerMapperFromCursor
import com.pritelor.library.feature.favorites.data.model.Banner
import com.pritelor.library.feature.schedule.util.generateSequence
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asFlow

import net.zetetic.database.sqlcipher.SQLiteDatabase

open class DefaultBannerLocalDataSource(
  protected open val scheduleDatabase: Observable<SQLiteDatabase>,
  protected open val bannersTransformer: BannerMapperFromCursor,
  protected open val prefs: PrefsCache
) : BannersLocalDataSource {

  override fun getAdBanners(page: String): Flow<List<Banner>> {
    return scheduleDatabase
      .toFlowable(BackpressureStrategy.LATEST)
      .map { database ->
        try {
          // A closed database emits an empty list and is never queried.
          if (!database.isOpen) {
            return@map emptyList<Banner>()
          }

          // Failures while querying the open database yield no banners
          try {
            // The sort_order flag comes from prefs when the key exists; otherwise the table is
            // probed for it.
            val sortFieldExist: Boolean
            if (prefs.contains("fieldExists_advertising_banners.sort_order")) {
              sortFieldExist = prefs.get("fieldExists_advertising_banners.sort_order", false)
            } else {
              // A probe that throws, as SQLite does for a missing column, counts as false; an
              // empty table also gives false, because count is then 0.
              sortFieldExist = try {
                database.query(sortQuery).use { it.count > 0 }
              } catch (e: Exception) {
                false
              }
              prefs.get("fieldExists_advertising_banners.sort_order", sortFieldExist)
            }

            var altTextExists = false
            if (prefs.contains("fieldExists_advertising_banners.alt_text")) {
              altTextExists = prefs.get("fieldExists_advertising_banners.alt_text", false)
            } else {
              altTextExists = try {
                database.query(altTextQuery).use { it.count > 0 }
              } catch (e: Exception) {
                false
              }
              prefs.get("fieldExists_advertising_banners.alt_text", altTextExists)
            }

            // Each cursor row is mapped lazily and collected before use closes the cursor.
            database.query(getBannersQuery(page, sortFieldExist, altTextExists)).use { cursor ->
              cursor.generateSequence()
                .map { bannersTransformer.transformBanner(it) }
                .toList()
            }
          } catch (e: Exception) {
            emptyList<Banner>()
          }
        } catch (e: Exception) {
          // Only failures outside the inner try reach here, and they are logged under this tag.
          Log.e("SQLiteDatabaseExtension", e.message, e)
          emptyList<Banner>()
        }
      }
      .asFlow()
  }

  // Probes the alt_text column of the advertising banners table
  private val altTextQuery: SqlQuery
    get() = SqlQuery.Builder()
      .setTables("advertising_banners")
      .setProjection(arrayOf("advertising_banners.alt_text"))
      .limit(1)
      .build()

  // Probes the sort_order column of the advertising banners table
  private val sortQuery: SqlQuery
    get() = SqlQuery.Builder()
      .setTables("advertising_banners")
      .setProjection(arrayOf("advertising_banners.sort_order"))
      .limit(1)
      .build()

  /**
   * Builds the banner SELECT by appending the JOIN, WHERE and ORDER BY text to the built query in
   * that fixed order.
   */
  private fun getBannersQuery(
    page: String,
    sortFieldExist: Boolean,
    altText: Boolean = false
  ): SqlQuery {
    val projection = mutableListOf(
      "advertising_banners.serial",
      "advertising_banners.text",
      "advertising_banners.sponsor",
      "advertising_banners.link_url",
      "advertising_banners.picture_url"
    )

    // alt_text is appended after the five fixed columns, and only when the probe or the cached
    // flag reports it.
    if (altText) {
      projection.add("advertising_banners.alt_text")
    }
    val bannersQuery = SqlQuery.Builder()
      .setTables("advertising_banners")
      .setProjection(projection.toTypedArray())
      .build()

    bannersQuery.sqlAppend(" JOIN advertising_links ON")
    bannersQuery.sqlAppend(
      " advertising_banners.serial ="
    )
    bannersQuery.sqlAppend(
      " advertising_links.serial_ref"
    )
    // Single quotes are doubled before the page is embedded, so "kid's" becomes 'kid''s'.
    bannersQuery.sqlAppend(
      " AND advertising_links.page = '${page.replace("'", "''")}'"
    )

    bannersQuery.sqlAppend(" WHERE advertising_banners.ad_type = 'banner'")

    // The query orders by sort_order when that column is known to exist; otherwise it falls back
    // to serial.
    if (sortFieldExist) {
      bannersQuery.sqlAppend(" ORDER BY advertising_banners.sort_order")
    } else {
      bannersQuery.sqlAppend(" ORDER BY advertising_banners.serial")
    }

    return bannersQuery
  }
}
