package com.pritelor.interests.feature.data

/**
 * The remote side of the interests. The favourites sync (FavoriteSyncApi) carries interests to the
 * server, so nothing is called on it here.
 */
interface InterestsApi
