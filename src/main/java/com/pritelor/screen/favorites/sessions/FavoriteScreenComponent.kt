package com.pritelor.screen.favorites.sessions

import com.pritelor.screen.ScreenComponent

/**
 * The user's favorites screen.
 */
interface FavoriteScreenComponent : ScreenComponent
