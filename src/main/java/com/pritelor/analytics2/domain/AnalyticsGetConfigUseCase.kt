package com.pritelor.analytics2.domain

/**
 * The key and host a back end reports to; null while the event has none.
 */
fun interface AnalyticsGetConfigUseCase {

    suspend fun getConfig(): Config?

    data class Config(val apiKey: String, val host: String)
}
