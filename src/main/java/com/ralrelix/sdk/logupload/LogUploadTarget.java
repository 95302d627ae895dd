/*
 * Marker interface with no members; ClientLogUploadJob casts its target to AnalyticsEventSender.
 */
package com.ralrelix.sdk.logupload;

public interface LogUploadTarget {
}
