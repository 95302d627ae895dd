package com.pritelor.interests.feature.data

/**
 * Whether the user marked an object as interesting; Locked and CannotBeInterested objects can't
 * be changed.
 */
enum class InterestStatus {
    Interested,
    NotInterested,
    Locked,
    CannotBeInterested
}
