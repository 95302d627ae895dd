package com.ralrelix.sdk.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that may be added while they are being told.
 */
public class ListenerList<T> extends CopyOnWriteArrayList<T> {
}
