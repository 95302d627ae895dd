/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralrelix.sdk.device;

public final class PlaceholderHolder {
}
