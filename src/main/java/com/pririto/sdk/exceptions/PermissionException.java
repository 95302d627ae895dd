/*
 * Reports a missing permission, tagged with a Cases value that callers read from the public type
 * field. The message names precise location, the only case defined.
 */
package com.pririto.sdk.exceptions;

public class PermissionException extends PriritoException {
    public enum Cases {
        PRECISE_LOCATION
    }

    public Cases type;

    public PermissionException(Cases type) {
        super("Missing precise location permission");
        this.type = type;
    }

    public PermissionException(Cases type, Exception cause) {
        super("Missing precise location permission", cause);
        this.type = type;
    }
}
