package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.EntityDTO

/**
 * Looks up entities by serial.
 */
interface EntityRepository {

    /**
     * Gets a entity by serial.
     *
     * @param serial the serial of the entity to get.
     * @return the entity.
     */
    suspend fun getEntity(serial: Long): EntityDTO?

}
