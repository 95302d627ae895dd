/*
 * Persistent cache of OrganizationPlaceEvent entries, keyed by organization and place, whose
 * storage is opened and loaded during construction.
 */
package com.ralrelix.sdk.placeevent;

import android.content.Context;

import com.ralrelix.sdk.cache.InvalidCacheEntryException;
import com.ralrelix.sdk.cache.PersistentCache;
import com.qsl.faar.protocol.OrganizationPlaceEvent;

public final class PlaceEventCache extends PersistentCache<OrganizationPlaceEvent> {
    public PlaceEventCache(Context context) {
        super(context, "com.qsl.faar.cache.OrganizationPlaceEvent", OrganizationPlaceEvent.class);

        getStorage().open();
        getStorage().load();
    }

    @Override
    public final String cacheKey(Object object) {
        OrganizationPlaceEvent organizationPlaceEvent = (OrganizationPlaceEvent) object;
        // Entries lacking a place id, type or time are rejected; the key is organizationId
        // followed directly by placeId, so 12 and "abc" give "12abc".
        if (organizationPlaceEvent.getPlaceId() == null || organizationPlaceEvent.getType() == null || organizationPlaceEvent.getTime() == null) {
            throw new InvalidCacheEntryException();
        } else {
            return String.format("%s%s", organizationPlaceEvent.getOrganizationId().toString(), organizationPlaceEvent.getPlaceId().toString());
        }
    }
}
