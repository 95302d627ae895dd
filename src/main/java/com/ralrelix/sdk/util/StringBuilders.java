package com.ralrelix.sdk.util;

/**
 * A set of utilities for working with {@link StringBuilder} instances.
 */
public final class StringBuilders {

	/**
	 * Constructs a new {@link StringBuilder} and initializes it to contain a given {@link String}.
	 * @param source the initial contents
	 *
	 * @return a new {@link StringBuilder} containing the source string
	 */
	public static StringBuilder newBuilder(String source) {
		// Appending a null source yields the text "null" rather than an empty builder.
		return new StringBuilder().append(source);
	}
}
