package com.selbero.azimov.services;

import androidx.annotation.NonNull;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.EventBaseAccountExtKt;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.message.EbApiEndpoint;

/**
 * A request to one of the event backend's services, at the address the endpoint gives (base URL
 * setting, per-endpoint override, event code, language).
 */
public class EbApiRequest extends ApiRequest {

    protected EbApiRequest(@NonNull String url) {
        super(Controller.getContext(), url, Product.getInstance().getAppComponent(AppInfoProvider.class));
    }

    @NonNull
    public static EbApiRequest with(@NonNull EbApiEndpoint endpoint) {
        EbApiRequest request = new EbApiRequest(endpoint.getUrl());
        if (endpoint.needsAuthToken()) {
            // signed with the attendee's session token, as the event backend's OkHttp clients sign
            EventbaseAccount account = EventBaseAccountExtKt.currentEventBaseAccount(
                    Product.getInstance().getAppComponent(UserManager.class));
            if (account != null) request.withHeader("X-EB-Attendee-Auth", account.getAccessToken());
        }
        return request;
    }
}
