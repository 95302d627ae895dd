package com.ralrelix.sdk.scanning;

/**
 * The registry's scanner slot; it holds no state of its own.
 */
public final class BeaconScanner {
}
