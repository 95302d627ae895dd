package com.pritelor.beacon.visit

import com.pritelor.beacon.SignalStrength
import com.pritelor.beacon.TriggerType

/**
 * One event of a beacon visit: which place, what happened, when, and for how long the user has been there.
 */
interface BeaconVisit {
    val identifier: String
    val triggerType: TriggerType
    val signalStrength: SignalStrength?
    val triggeredAt: Long
    val duration: Long
    val uaTag: String?
}
