package com.pritelor.library.feature.favorites.data

import com.pritelor.library.feature.favorites.data.model.Banner
import kotlinx.coroutines.flow.Flow

/**
 * The ad banners of a page, read from the schedule database.
 */
interface BannersLocalDataSource {
    fun getAdBanners(page: String): Flow<List<Banner>>
}
