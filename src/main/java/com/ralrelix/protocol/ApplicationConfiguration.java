package com.ralrelix.protocol;

/**
 * Settings the server gives the application; unset values are null and callers apply defaults.
 */
public class ApplicationConfiguration {

    private Boolean gdprOptInRequired;
    private Integer smoothingWindow;

    public Boolean getGdprOptInRequired() {
        return gdprOptInRequired;
    }

    public Integer getSmoothingWindow() {
        return smoothingWindow;
    }
}
