/*
 * Names the deployment stages the code can target, from internal through production.
 */
package com.brabevel.core.management.models

enum class PointrEnvironment {
    /// Internal
    INTERNAL,

    /// Development
    DEV,

    /// Quality Assurance
    QA,

    /// PreProduction
    PREPROD,

    /// Production
    PROD;


    /**
     * Returns a display name; only QA matches its constant name.
     */
    override fun toString(): String {
        return when (this) {
            INTERNAL -> "Internal"
            DEV -> "Development"
            QA -> "QA"
            PREPROD -> "PreProduction"
            PROD -> "Production"
        }
    }
}
