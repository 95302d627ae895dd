package com.pritelor.pointr.data.local

import com.pritelor.pointr.domain.model.EntityDTO

/**
 * Contract for operations related to [EntityDTO].
 *
 * @see EntityTransformer
 */
interface EntityLocalDataSource {
    /**
     * Returns a [EntityDTO] representation of an entity.
     *
     * @param serial Unique identifier of the entity.
     *
     * @return [EntityDTO] representation of the entity.
     */
    suspend fun getEntity(serial: Long): EntityDTO?
}
