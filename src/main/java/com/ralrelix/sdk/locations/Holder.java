/*
 * Declares an empty final class with no fields or methods.
 */
package com.ralrelix.sdk.locations;

public final class Holder {
}
