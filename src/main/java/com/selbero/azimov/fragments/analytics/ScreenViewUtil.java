package com.selbero.azimov.fragments.analytics;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.core.model.Product;

/**
 * Reports screens the user opens to the app's analytics.
 */
public final class ScreenViewUtil {

    private ScreenViewUtil() {
    }

    public static void trackScreenView(ScreenView screenView) {
        Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase()
                .track(screenView, event -> event);
    }

    /** A details screen; reported like any screen. */
    public static void trackDetailScreenView(DetailsScreenView screenView) {
        trackScreenView(screenView);
    }
}
