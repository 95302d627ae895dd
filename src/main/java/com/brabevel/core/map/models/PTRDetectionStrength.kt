/*
 * Three detection strength grades, declared from Low to High.
 */
package com.brabevel.core.map.models

enum class PTRDetectionStrength {
    Low,
    Medium,
    High
}
