/*
 * Contract for checking a client: feed it a package name, then ask isVerified.
 */
package com.pririto.sdk.engine.verification;

public interface ClientVerificationManager {

    void feedClientPackage(String packageName);

    boolean isVerified();
}
