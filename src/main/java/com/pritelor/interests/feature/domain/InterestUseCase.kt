package com.pritelor.interests.feature.domain

import com.pritelor.interests.feature.data.Interest
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.data.InterestsRepository

/**
 * Marks an object as interesting or not.
 */
internal open class InterestUseCase(private val repository: InterestsRepository) {

    /**
     * Stores the next status of [interest] (Interested after NotInterested and back) and returns
     * it; an interest that can't change is returned as it is, and null when it could not be stored.
     */
    open suspend fun updateToNextValue(interest: Interest): Interest? {
        val next = when (interest.status) {
            InterestStatus.Interested -> InterestStatus.NotInterested
            InterestStatus.NotInterested -> InterestStatus.Interested
            else -> return interest
        }
        val updated = interest.copy(status = next)
        return updated.takeIf { repository.setInterest(it) }
    }
}
