/*
 * Declares the login call, which POSTs an AuthTokenRequest body to login/ under the base URL with
 * client identity headers and returns an AuthToken parsed by Gson.
 */
package com.pririto.sdk.engine.network;

import com.pririto.sdk.engine.models.AuthToken;
import com.pririto.sdk.engine.repos.AuthTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthTokenAPI {

 @POST("login/")
    Call<AuthToken> getTokens(
         @Header("MHClient-User-Agent") String userAgent,
         @Header("MHClient-Product") String product,
         @Header("MHClient-Version") String version,
         @Header("MHClient-SDK-Version") String sdkVersion,
         @Header("MHClient-UUID") String clientUuid,
         @Body AuthTokenRequest body
    );
}
