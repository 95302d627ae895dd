/*
 * Callbacks fired when the set of visits or the clock changes.
 */
package com.ralrelix.sdk.visit;

public interface VisitCloseListener {
    void onVisitsChanged();

    void onTimeChanged();
}
