package com.pritelor.proxy.favs

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

/**
 * The favorites sync of an outside service: sends the user's changed favorites and answers with
 * the favorites it holds for the user.
 */
interface FavoriteSyncService {
    suspend fun syncFavorites(favesToSync: List<ProxyFavsItem>): ProxyFavsResponse
}
