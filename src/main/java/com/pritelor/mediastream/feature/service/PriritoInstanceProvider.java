package com.pritelor.mediastream.feature.service;

import com.pritelor.mediastream.feature.config.MediaStreamConfig;
import com.pririto.sdk.api.Pririto;
import com.selbero.azimov.Controller;

/**
 * Hands out the Pririto SDK instance, bound to the application and initialized with the feature's
 * client credentials the first time it is asked for.
 */
public class PriritoInstanceProvider {

    private final MediaStreamConfig config;

    public PriritoInstanceProvider(MediaStreamConfig config) {
        this.config = config;
    }

    public synchronized Pririto getInstance() {
        Pririto pririto = Pririto.getInstance();
        if (!pririto.isInit()) {
            pririto.bindContext(Controller.getContext());
            pririto.init(!config.pririToIsProductionEnvironment(), config.pririToClientUsername(),
                config.pririToClientPassword());
        }
        return pririto;
    }
}
