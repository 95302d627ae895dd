/*
 * Declares the queries the schedule's data layer runs against local storage. Each returns a stream
 * of rows: mostly an RxJava Flowable, and a coroutine Flow for favorite sessions. Callers
 * subscribe to or collect the stream to get results.
 */
package com.pritelor.library.feature.schedule.api.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.CategoryLink
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.Entity
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.flow.Flow

/**
 * Sessions, categories and data extensions read from the schedule (and user) database.
 */
interface LocalDataSource {
    fun getAllSessions(): Flowable<List<Session>>
    /**
     * Sessions matching searchStr, limited by includedTypes.
     */
    fun getSearchedSessions(searchStr: String, includedTypes: List<String>): Flowable<List<Session>>
    fun getFavoriteSessions(eventCode: String?, includedTypes: List<String>): Flow<List<Session>>
    fun getSessionsWithNotes(includedTypes: List<String>): Flowable<List<Session>>
    fun getFilteredSessions(filter: SessionsFilter): Flowable<List<Session>>
    fun getSessionCategories(): Flowable<List<Category>>
    fun getAllSessionCategoryLinks(): Flowable<List<CategoryLink>>
    fun getVenueCategories(): Flowable<List<Category>>
    fun getAllVenueCategoryLinks(): Flowable<List<CategoryLink>>
    /**
     * Data extension values for the given keys and objects.
     */
    fun getDataExtensions(keys: List<String>, ids: List<ObjectIdentifier>): Flowable<List<DataExtensionModel>>
    fun getPrivateSessions(): Flowable<List<Session>>
    fun getLockedSessions(): Flowable<List<Session>>
    /**
     * Unlike the other queries, this is a suspend function that still returns a Flowable, so the
     * call may suspend and the map, keyed by string, then arrives through the stream.
     */
    suspend fun getSessionObjects(ids: List<String>): Flowable<Map<String, ObjectIdentifier>>
    fun getFeaturedSessions(featuredPhraseKey: String): Flowable<List<FeaturedSession>>
    fun getFeaturedSessionsWithIds(featuredPhraseKey: String, ids: List<ObjectIdentifier>): Flowable<List<FeaturedSession>>
    fun getFeaturedSessionsWithLimit(filter: SessionsFilter): Flowable<List<Session>>
    /**
     * Takes the same SessionsFilter as getFilteredSessions plus an optional set of object
     * identifiers, which may be null.
     */
    fun getRecommendedSessionsWithLimit(filter: SessionsFilter, objectIdentifiers: Set<ObjectIdentifier>?): Flowable<List<Session>>
    fun getRecommendedEntities(objectIdentifiers: Set<ObjectIdentifier>?, type: String, subtype: String): Flowable<List<Entity>>
}
