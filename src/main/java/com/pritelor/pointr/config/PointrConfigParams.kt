/*
 * Collects a client ID, license key and base URL in a mutable Builder and turns them into a
 * read-only PointrConfigParams. Because the constructor is private, only code inside this class,
 * such as Builder.build, can create one.
 */
package com.pritelor.pointr.config

/**
 * Class to hold the required configuration for the Pointr SDK
 */
open class PointrConfigParams private constructor(
    val clientId: String,
    val licenseKey: String,
    val baseUrl: String
) {
    class Builder {
        var clientId: String = ""
        var licenseKey: String = ""
        var baseUrl: String = ""

        fun build(): PointrConfigParams {
            // The checks run in this order, so if all three fields are blank the error names the
            // client ID. A value of only spaces counts as blank, so unassigned fields fail.
            if (clientId.isBlank()) {
                throw IllegalArgumentException("Client ID cannot be blank")
            }
            if (licenseKey.isBlank()) {
                throw IllegalArgumentException("License Key cannot be blank")
            }
            if (baseUrl.isBlank()) {
                throw IllegalArgumentException("Base URL cannot be blank")
            }
            return PointrConfigParams(
                clientId = clientId,
                licenseKey = licenseKey,
                baseUrl = baseUrl
            )
        }
    }

    companion object {
        /**
         * Runs the block on a fresh Builder and builds at once, so the block must set all three
         * fields or the call throws IllegalArgumentException.
         */
        fun configure(block: Builder.() -> Unit): PointrConfigParams {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }
}
