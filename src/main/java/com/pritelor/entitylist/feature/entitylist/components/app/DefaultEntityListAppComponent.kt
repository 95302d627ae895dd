package com.pritelor.entitylist.feature.entitylist.components.app

import android.content.Context
import com.pritelor.core.model.Product

class DefaultEntityListAppComponent(
    private val context: Context,
    private val product: Product
) : EntityListAppComponent
