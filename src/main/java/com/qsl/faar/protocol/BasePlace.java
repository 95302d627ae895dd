package com.qsl.faar.protocol;

/**
 * A place known only by its fence (not the organization's).
 */
public class BasePlace extends Place {
}
