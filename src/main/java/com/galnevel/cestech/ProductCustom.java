package com.galnevel.cestech;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pritelor.core.model.Product;
import com.pritelor.feature.magicbadge.MagicBadgeModule;

/**
 * This app's product, loaded by name by Product.initialize: the core modules plus the feature
 * modules this app ships. Register each feature module on its own line, as its part joins the build.
 */
public class ProductCustom extends Product {

    protected ProductCustom(@NonNull final Context context) {
        super(context);
    }

    @Override
    protected void registerModules() {
        super.registerModules();
        registerModule(new MagicBadgeModule(mContext, this));
    }
}
