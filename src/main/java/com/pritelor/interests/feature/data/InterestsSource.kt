package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import kotlinx.coroutines.flow.Flow

/**
 * Where the user's interests are kept.
 */
interface InterestsSource {

    fun getAllInterests(): Flow<Interest>

    /**
     * The interests in objects of [objectType]; null for a type that has none.
     */
    fun getAllInterests(objectType: ObjectType): Flow<Interest>?

    fun getInterests(objectIdentifiers: List<ObjectIdentifier>): Flow<Interest>

    suspend fun getInterest(objectIdentifier: ObjectIdentifier): Interest?

    /**
     * Stores [interest]; false when its object is not known.
     */
    suspend fun setInterest(interest: Interest): Boolean

    /**
     * The object type of session [id] (session, private_session or locked_session).
     */
    suspend fun getSessionType(id: Long): String?
}
