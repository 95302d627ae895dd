package com.selbero.azimov.services;

import androidx.annotation.NonNull;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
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
        return new EbApiRequest(endpoint.getUrl());
    }
}
