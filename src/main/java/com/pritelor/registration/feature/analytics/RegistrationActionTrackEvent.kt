package com.pritelor.registration.feature.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

/**
 * Tracks a registration change ([action]: register, unregister, join waitlist, leave waitlist) on
 * a session.
 */
class RegistrationActionTrackEvent(
    dataObject: DataObject,
    action: String
) : TrackEvent {

    override val name: String = "registration_action.v1"

    override val properties: Map<String, Any?> = mapOf(
        "action" to action,
        "objectId" to dataObject.serial(),
        "originalSerial" to dataObject.original_serial(),
        "objectType" to dataObject.canonicalType(),
        "objectSubType" to dataObject.detailsDisplayType,
    )
}
