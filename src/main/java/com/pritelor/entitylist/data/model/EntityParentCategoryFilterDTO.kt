package com.pritelor.entitylist.data.model

import com.pritelor.filters.data.model.ChildCategoryFilterDTO
import com.pritelor.filters.data.model.ParentCategoryFilterDTO

/**
 * A top-level entity category. Two of them are the same filter when their serials are: the
 * data source looks a parent up by its serial alone.
 */
class EntityParentCategoryFilterDTO(
    val serial: String,
    val name: String,
    val children: List<ChildCategoryFilterDTO>,
) : ParentCategoryFilterDTO {
    override val filterId: String get() = serial

    override fun equals(other: Any?): Boolean =
        other is EntityParentCategoryFilterDTO && other.serial == serial

    override fun hashCode(): Int = serial.hashCode()

    override fun toString(): String = "EntityParentCategoryFilterDTO(serial=$serial, name=$name)"
}
