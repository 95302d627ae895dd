package com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks;

import java.util.List;

/**
 * Answer of the core to a location sharing request: the result, or the error it failed with.
 */
public interface GetAssetsCallback {
    void onSuccess(List<String> assetIds);

    void onFailure(String error);
}
