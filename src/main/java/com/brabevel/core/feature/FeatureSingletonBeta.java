/*
 * One eagerly built package-visible instance; the private constructor blocks others.
 */
package com.brabevel.core.feature;

public final class FeatureSingletonBeta {
    static final FeatureSingletonBeta instance = new FeatureSingletonBeta();

    private FeatureSingletonBeta() {
    }
}
