package com.ralrelix.proguard;

/**
 * Marks the SDK's public and wire classes whose names and members must survive shrinking.
 */
public interface Keep {
}
