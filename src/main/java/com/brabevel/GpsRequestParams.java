package com.brabevel;

/**
 * A GPS request: accuracy level (GpsAccuracyMode, 1 best .. 7 significant changes only) and the
 * update interval in seconds.
 */
public record GpsRequestParams(int priority, float intervalSeconds) {
}
