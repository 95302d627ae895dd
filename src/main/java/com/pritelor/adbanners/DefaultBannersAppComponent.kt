/*
 * Supplies the banners use case to the app, creating one GetBannersUseCase on first access.
 */
package com.pritelor.adbanners

import android.content.Context
import com.pritelor.adbanners.domain.GetBannersUseCase
import com.pritelor.core.model.Product

class DefaultBannersAppComponent(
    private val context: Context,
    private val product: Product
) : BannersAppComponent {

    override val getBannersUseCase: GetBannersUseCase by lazy { GetBannersUseCase() }
}
