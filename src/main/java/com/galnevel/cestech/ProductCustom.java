package com.galnevel.cestech;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pritelor.actions.ActionsModule;
import com.pritelor.core.model.Product;
import com.pritelor.gimbal.GimbalModule;
import com.pritelor.interests.InterestsModule;
import com.pritelor.registration.RegistrationModule;
import com.pritelor.reminders.RemindersModule;

/**
 * This app's product, loaded by name by Product.initialize: the core modules plus the feature
 * modules this app ships. Register each feature module on its own line.
 */
public class ProductCustom extends Product {

    protected ProductCustom(@NonNull final Context context) {
        super(context);
    }

    @Override
    protected void registerModules() {
        super.registerModules();
        registerModule(new GimbalModule(mContext, this));
        registerModule(new ActionsModule(mContext));
        registerModule(new RegistrationModule(mContext, this));
        registerModule(new RemindersModule(mContext, this));
        registerModule(new InterestsModule(mContext, this));
    }
}
