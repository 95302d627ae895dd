/*
 * Holds one BeaconVisit as plain values; as a data class, its equality, hashCode and copy cover
 * all six fields.
 */
package com.pritelor.beacon.visit

import com.pritelor.beacon.SignalStrength
import com.pritelor.beacon.TriggerType

data class GenericBeaconVisit(
    override val identifier: String,
    override val triggerType: TriggerType,
    override val signalStrength: SignalStrength?,
    override val triggeredAt: Long,
    override val duration: Long,
    override val uaTag: String?
) : BeaconVisit
