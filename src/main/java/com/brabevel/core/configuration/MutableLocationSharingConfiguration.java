/*
 * A writable form of the location sharing section that adds no setters and only passes the native
 * pointer up.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableLocationSharingConfiguration extends LocationSharingConfiguration {

    protected MutableLocationSharingConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }
}
