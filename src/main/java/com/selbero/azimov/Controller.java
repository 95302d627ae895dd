package com.selbero.azimov;

import android.app.Application;
import android.content.Context;

import com.pritelor.core.model.Product;
import com.selbero.azimov.pojo.Nav;

/**
 * The app's Application: sets up the product (its modules and components) and the Nav registry
 * before any activity runs, and gives the rest of the code the application context.
 */
public class Controller extends Application {

    private static Controller sInstance;

    public static Controller getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance == null ? null : sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        Product.initialize(this);
        Nav.initialize(this);
        Product.getInstance().postInit();
    }
}
