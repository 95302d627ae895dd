package com.pririto.sdk.engine.repos;

import android.os.Build;

import com.pririto.sdk.engine.UserAccount;
import com.pririto.sdk.engine.providers.AppVersionProvider;
import com.pririto.sdk.engine.providers.ClientTypeProvider;
import com.pririto.sdk.engine.providers.VersionNumberProvider;

import retrofit2.Call;

/**
 * Backend data source; holds the call in flight and builds the MHClient headers.
 */
public abstract class RemoteDataSource {
    /**
     * The call in flight, cleared by its callback when it completes.
     */
    public Call<Object> currentCall;

    public abstract void fetch(Object request, DataCallback cb);

    public String getUserAgentDetails() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getProductDetails() {
        return ClientTypeProvider.getClientType().value;
    }

    public String getClientVersion() {
        return AppVersionProvider.getAppVersion();
    }

    public String getSdkVersion() {
        return VersionNumberProvider.getSdkVersionNumber();
    }

    public String getUuid() {
        return UserAccount.getInstance().getUuid();
    }
}
