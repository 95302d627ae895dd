package com.brabevel.core.management.models

import com.brabevel.core.nativecore.wrappers.Plog
import java.io.InputStream

/**
 * Initialization parameters for the SDK.
 */
class PTRParams {

    /**
     * Default public constructor. The user should populate all properties of this class
     */
    constructor()

    /**
     * A public constructor for initializing mandatory properties of this class.
     */
    constructor(clientIdentifier: String, licenseKey: String, baseUrl: String) {
        // licenseKey is set twice; the order of these assignments has no other effect.
        this.licenseKey = licenseKey
        this.baseUrl = baseUrl
        this.clientIdentifier = clientIdentifier
        this.licenseKey = licenseKey
    }

    /**
     * Client identifier for the SDK usage.
     */
    var clientIdentifier = ""
        /**
         * Set by the three-argument constructor or by the caller after the default
         * constructor; it stays empty until set.
         */
        set

    /**
     * License key for the SDK usage.
     */
    var licenseKey = ""

    /**
     * Base URL for the SDK services.
     */
    var baseUrl = ""

    /**
     * Certificate InputStream.
     */
    @Deprecated("Has no usage. This will be removed in the next version. Use #certificateInputStream of this class")
    var certificateInputStream: InputStream? = null

    /**
     * Content InputStream.
     */
    @Deprecated("Has no usage. This will be removed in the next version. Use #contentInputStream of this class")
    var contentInputStream: InputStream? = null

    /**
     * The environment to which SDK will be connected.
     */
    var environment = PointrEnvironment.DEV

    /**
     * Log level of the SDK.
     */
    var logLevel: Plog.LogLevel = Plog.LogLevel.VERBOSE

    /**
     * user's SDK Token
     */
    var token = ""

    @Deprecated("This will be removed in the next version. Set the #token of this class instead.")
    constructor(deepLinkUrl: String) {
        this.deepLinkUrl = deepLinkUrl
        // Only the token is kept from the parsed link; the other link values are discarded here.
        token = PTRDeeplinkParams.parseDeepLinkParams(deepLinkUrl).token
    }

    @Deprecated("This will be removed in the next version. Use #token of this class")
    var deepLinkUrl: String = ""
        set(value) {
            field = value
            // Every assignment re-parses the link and overwrites any token set earlier, so setting
            // deepLinkUrl after token replaces it.
            token = PTRDeeplinkParams.parseDeepLinkParams(value).token
        }
}
