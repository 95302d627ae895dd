/*
 * Mutable wrapper for one client handle, replaceable through its public field.
 */
package com.ralrelix.sdk.rest;

public final class TargetHolder {
    public ClientHandle target;

    public TargetHolder(ClientHandle target) {
        this.target = target;
    }
}
