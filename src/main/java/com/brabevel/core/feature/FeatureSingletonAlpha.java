/*
 * One eagerly built package-visible instance; the private constructor blocks others.
 */
package com.brabevel.core.feature;

public final class FeatureSingletonAlpha {
    static final FeatureSingletonAlpha instance = new FeatureSingletonAlpha();

    private FeatureSingletonAlpha() {
    }
}
