/*
 * Holds the configuration values the server sends for the application, exposed only through
 * getters; nothing in the class sets a field, so the values are filled in from outside, such as by
 * deserialization. Every field is a boxed type or an enum, so an absent value stays null and each
 * reader must supply its own default before using it, for instance before treating
 * getSmoothingWindow() as an int.
 */
package com.ralrelix.protocol;

/**
 * Settings the server gives the application; unset values are null and callers apply defaults.
 */
public class ApplicationConfiguration {

    /**
     * Boolean rather than boolean, so this is null when the server left it out; unboxing it
     * without a null check throws NullPointerException.
     */
    private Boolean gdprOptInRequired;
    private Integer smoothingWindow;
    private Boolean allowRegionDetection;
    private Long configFetchIntervalInMillis;
    private Boolean analyticsEnabled;
    private Boolean breadcrumbsEnabled;
    private Long breadcrumbsUploadIntervalInMillis;
    private Boolean androidPlaceGeofencingEnabled;
    private Long androidFlpUpdateIntervalMillis;
    private LocationRequestPriority androidLocationRequestPriority;
    private com.ralrelix.internal.protocol.UserLocationGeofenceMode androidUserLocationGeofenceMode;
    private Integer androidBaseAccuracy;
    private Integer androidMaxEntryAccuracy;
    private Integer androidExitHysteresis;

    public Boolean getGdprOptInRequired() {
        return gdprOptInRequired;
    }

    public Integer getAndroidBaseAccuracy() {
        return androidBaseAccuracy;
    }

    public Integer getAndroidMaxEntryAccuracy() {
        return androidMaxEntryAccuracy;
    }

    public Integer getAndroidExitHysteresis() {
        return androidExitHysteresis;
    }

    public Integer getSmoothingWindow() {
        return smoothingWindow;
    }

    public Boolean getAllowRegionDetection() {
        return allowRegionDetection;
    }

    public Long getConfigFetchIntervalInMillis() {
        return configFetchIntervalInMillis;
    }

    public Boolean getBreadcrumbsEnabled() {
        return breadcrumbsEnabled;
    }

    public Long getBreadcrumbsUploadIntervalInMillis() {
        return breadcrumbsUploadIntervalInMillis;
    }

    public Boolean getAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Named like a boolean test but returns a Boolean that may be null, so writing if
     * (config.isAndroidPlaceGeofencingEnabled()) throws NullPointerException when the value is
     * unset.
     */
    public Boolean isAndroidPlaceGeofencingEnabled() {
        return androidPlaceGeofencingEnabled;
    }

    public Long getAndroidFlpUpdateIntervalMillis() {
        return androidFlpUpdateIntervalMillis;
    }

    public LocationRequestPriority getAndroidLocationRequestPriority() {
        return androidLocationRequestPriority;
    }

    public com.ralrelix.internal.protocol.UserLocationGeofenceMode getAndroidUserLocationGeofenceMode() {
        return androidUserLocationGeofenceMode;
    }
}
