package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.canonicalType

/**
 * The identifier of this object under its canonical type (the reverse of asDataObject); a session
 * takes [sessionType] (private_session, locked_session) when it is known.
 */
internal fun DataObject.asObjectIdentifier(sessionType: String? = null): ObjectIdentifier =
    ObjectIdentifier(
        ObjectType(if (this is Event) sessionType ?: canonicalType() else canonicalType()),
        serial().toString()
    )
