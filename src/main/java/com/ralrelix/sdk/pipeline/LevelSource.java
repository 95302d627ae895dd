/*
 * Declares a single accessor that reports a level as an int.
 */
package com.ralrelix.sdk.pipeline;

public interface LevelSource {
    int getLevel();
}
