package com.ralrelix.sdk.push;

import org.slf4j.LoggerFactory;

/**
 * Obtains the class logger when the class is loaded.
 *
 */
public final class LoggerHolder {
	static {
		// The logger returned here is discarded; only the class-loading side effect remains.
		LoggerFactory.getLogger(LoggerHolder.class.getName());
	}
}
