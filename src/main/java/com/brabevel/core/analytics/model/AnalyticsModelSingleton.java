/*
 * Keeps one eagerly created, package-visible instance of a class that cannot otherwise be
 * constructed.
 */
package com.brabevel.core.analytics.model;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AnalyticsModelSingleton {
    static final AnalyticsModelSingleton INSTANCE = new AnalyticsModelSingleton();

    private AnalyticsModelSingleton() {
    }
}
