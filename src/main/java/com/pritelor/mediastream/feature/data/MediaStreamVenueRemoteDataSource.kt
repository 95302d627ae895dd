/*
 * Supplies the venue DTO list that the default repository wraps as Data.
 */
package com.pritelor.mediastream.feature.data

import com.pritelor.mediastream.feature.data.model.MediaStreamVenueDTO

interface MediaStreamVenueRemoteDataSource {
    suspend fun get(): List<MediaStreamVenueDTO>
}
