package com.pritelor.library.feature.meetings.domain

import com.pritelor.core.model.ObjectType

/**
 * The object type of meetings in object identifiers.
 */
@JvmField
val MEETING_OBJECT_TYPE: ObjectType = ObjectType("meeting")
