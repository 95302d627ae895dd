package com.pritelor.adbanners

import com.pritelor.adbanners.domain.GetBannersUseCase
import com.pritelor.core.AppComponent

/**
 * Advertising banners of the event.
 */
interface BannersAppComponent : AppComponent {
    val getBannersUseCase: GetBannersUseCase
}
