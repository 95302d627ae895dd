/*
 * Implements EntityRepository by passing each lookup by serial straight to the local source and
 * returning its nullable result unchanged.
 */
package com.pritelor.pointr.data

import com.pritelor.pointr.data.local.EntityLocalDataSource
import com.pritelor.pointr.domain.EntityRepository
import com.pritelor.pointr.domain.model.EntityDTO

class DefaultEntityRepository(private val localSource: EntityLocalDataSource) : EntityRepository {

    override suspend fun getEntity(serial: Long): EntityDTO? {
        return localSource.getEntity(serial)
    }

}
