/*
 * Marker interface with no members that serves as the target type of the diagnostic dialog
 * listener.
 */
package com.ralrelix.sdk.t;

public interface DiagnosticTarget {

}
