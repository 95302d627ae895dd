package com.pritelor.library.feature.discover.data

import retrofit2.Retrofit

/**
 * A service's Retrofit instance, built on first use.
 */
interface RetrofitClient {
    val retrofitClient: Retrofit
}
