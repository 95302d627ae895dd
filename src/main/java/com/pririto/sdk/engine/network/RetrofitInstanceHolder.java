/*
 * Holds the single RetrofitInstance, which is created when this class is first loaded.
 */
package com.pririto.sdk.engine.network;

public abstract class RetrofitInstanceHolder {
    public static final RetrofitInstance instance = new RetrofitInstance();
}
