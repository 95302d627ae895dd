/*
 * A writable form of the app state section that adds no setters and only passes the native pointer
 * up.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableAppStateManagerConfiguration extends AppStateManagerConfiguration {

    protected MutableAppStateManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }
}
