package com.pritelor.library.feature.schedule.api.data.model

import com.pritelor.core.model.ObjectType

/**
 * One data_extensions value of an object: its id and type, the key and the value.
 */
data class DataExtensionModel(
    val id: String,
    val key: String,
    val value: String?,
    val type: ObjectType,
)
