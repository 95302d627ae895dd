/*
 * Forwards each call to the PostHog SDK's static API and strips null values from property maps
 * before they reach the SDK.
 */
package com.pritelor.analytics2.data.posthog

import android.content.Context
import com.posthog.PostHog
import com.posthog.android.PostHogAndroid
import com.posthog.android.PostHogAndroidConfig

/**
 * The PostHog SDK's shared instance behind the calls the service makes; open so tests can see
 * what is sent.
 */
open class PostHogWrapper {

    open fun initializePostHog(context: Context, apiKey: String, host: String) {
        PostHogAndroid.setup(context, PostHogAndroidConfig(apiKey, host))
    }

    open fun optIn() = PostHog.optIn()

    open fun optOut() = PostHog.optOut()

    open fun reset() = PostHog.reset()

    open fun flush() = PostHog.flush()

    /**
     * PostHog's group call takes the type before the key, so the arguments are given in the
     * opposite order here.
     */
    open fun group(key: String, type: String, properties: Map<String, Any?>) =
        PostHog.group(type, key, properties.filterNonNull())

    open fun capture(event: String, properties: Map<String, Any?>) =
        PostHog.capture(event, properties = properties.filterNonNull())

    open fun screen(title: String, properties: Map<String, Any?>) =
        PostHog.screen(title, properties.filterNonNull())

    /**
     * filterValues keeps only non-null values, so the unchecked cast to Map<String, Any> holds.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.filterNonNull() = filterValues { it != null } as Map<String, Any>
}
