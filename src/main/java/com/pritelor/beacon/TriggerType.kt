package com.pritelor.beacon

/**
 * What a beacon visit event tells: the user arrived at, left or stays at the place.
 */
enum class TriggerType {
    ARRIVAL,
    DEPARTURE,
    DWELL
}
