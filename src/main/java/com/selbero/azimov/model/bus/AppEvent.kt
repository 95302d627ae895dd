package com.selbero.azimov.model.bus

import com.selbero.azimov.pojo.FavoriteChange

/**
 * Events of the app's coroutine event bus ([EventBus]).
 */
sealed class AppEvent {
    /** Favourites changed (by the user or a sync). */
    data class FavChange(val favoriteChange: FavoriteChange) : AppEvent()
}
