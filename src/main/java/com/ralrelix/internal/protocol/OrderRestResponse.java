package com.ralrelix.internal.protocol;

import com.ralrelix.proguard.Keep;

/**
 * The orders server's answer to a pickup update; the SDK only needs the call to succeed.
 */
public class OrderRestResponse implements Keep {
}
