/*
 * Sends screen views to the analytics track use case taken from the Product's AnalyticsComponent.
 * One overload passes a ScreenView through as it is. The other flattens an analytics2 ScreenView
 * into a screen_viewed event whose keys match ScreenView's own, so both kinds arrive alike. Each
 * track call passes an identity function as its second argument.
 */
package com.selbero.azimov.fragments.analytics;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.TrackEvent;
import com.pritelor.core.model.Product;

import java.util.LinkedHashMap;
import java.util.Map;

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

    /** A screen as a feature describes it (analytics2): its name, path, title and traits. */
    public static void trackScreenView(com.pritelor.analytics2.domain.ScreenView screenView) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("screen", screenView.getName());
        properties.put("path", screenView.getPath());
        properties.put("title", screenView.getTitle());
        // Traits are added last, so a trait named screen, path or title overwrites the value set
        // above.
        properties.putAll(screenView.getTraits());
        Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase()
                .track(new TrackEvent() {
                    @Override
                    public String getName() {
                        return "screen_viewed";
                    }

                    @Override
                    public Map<String, Object> getProperties() {
                        return properties;
                    }
                }, event -> event);
    }

    /** A details screen; reported like any screen. */
    public static void trackDetailScreenView(DetailsScreenView screenView) {
        // Resolves to the ScreenView overload, since DetailsScreenView extends ScreenView.
        trackScreenView(screenView);
    }
}
