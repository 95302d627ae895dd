package com.ralrelix.sdk.communication2;

import com.ralrelix.sdk.logging.Logger2;
import com.ralrelix.sdk.rest.ClientHandle;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.storage.AppConfig;

/**
 * Holds the shared dependencies used by the communication code. Fields are public and can be
 * replaced after construction.
 */
public final class CommunicationContext {

    public static final Logger2 logger = new Logger2(CommunicationContext.class.getName());

    public ClientHandle store;
    public UrlProvider gateway;
    public AppConfig cache;
    public CommunicationManager manager;

    public CommunicationContext(UrlProvider gw, ClientHandle _store, AppConfig _cache, CommunicationManager _manager) {

        store = _store;
        gateway = gw;
        cache = _cache;
        manager = _manager;

    }

}
