/*
 * Keeps one process-wide Retrofit client for the SDK's HTTP APIs, reached through getInstance and
 * the static get*API factories. initialize must run first to choose the base URL and build the
 * client; until then every factory throws IllegalStateException. When notified as an
 * InternetClientManager listener, onInternetClientChanged rebuilds Retrofit on the same base URL
 * with the new OkHttpClient.
 */
package com.pririto.sdk.engine.network;

import com.pririto.sdk.engine.internet.InternetClient;
import com.pririto.sdk.engine.internet.InternetClientManager;
import com.pririto.sdk.engine.utils.GsonUtil;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance implements InternetClientManager.Listener {

    public static final String BASE_URL = "https://api.pririto.rocks/v1/";
    public static final String DEV_URL = "https://api-dev.pririto.rocks/v1/";

    public Retrofit retrofit;
    public String baseUrl;

    /**
     * Each call creates a fresh proxy bound to whichever Retrofit is current at that moment, so a
     * proxy obtained before a client change keeps sending through the old OkHttpClient.
     */
    public static VenueListAPI getVenueListAPI() throws IllegalStateException{
        Retrofit retrofit = getRetrofit();
        return retrofit.create(VenueListAPI.class);
    }

    public static AuthTokenAPI getAuthTokenAPI() throws IllegalStateException{
        return getRetrofit().create(AuthTokenAPI.class);
    }

    public static EventMediaAPI getEventMediaAPI() throws IllegalStateException{
        return getRetrofit().create(EventMediaAPI.class);
    }

    public static VenueNetworkAPI getVenueNetworkAPI() throws IllegalStateException{
        return getRetrofit().create(VenueNetworkAPI.class);
    }


    public void initialize(OkHttpClient okHttpClient, boolean useDevBaseUrl)
    {
        // The dev flag takes precedence over the pririto.api.url property. Any URL given there
        // must end in a slash, or Retrofit.Builder rejects it as a base URL.
        if (useDevBaseUrl) {
            baseUrl = DEV_URL;
        } else {
            // Setting pririto.api.url points the SDK at another server, e.g. a stand-in on this machine.
            baseUrl = System.getProperty("pririto.api.url", BASE_URL);
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                .build();
    }

    public static Retrofit getRetrofit() throws IllegalStateException {
       if(getInstance().retrofit == null){
           throw new IllegalStateException("Initialize has not been called on this instance of RetrofitSingleton.  Please make sure you call Initialize before trying to invoke any other methods.", null);
       }

       return getInstance().retrofit;
    }

    public static RetrofitInstance getInstance() {
        return RetrofitInstanceHolder.instance;
    }


    /* Called by the InternetClientManager when the internet client changes; rebuilds the
    Retrofit instance with the new client and the current base URL.
     */
    @Override
    public void onInternetClientChanged(InternetClient newInternetClient){

        // Relies on initialize having already set baseUrl, because Retrofit.Builder rejects a null
        // base URL.
        OkHttpClient okHttpClient = newInternetClient.getClient();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                .build();
    }




}
