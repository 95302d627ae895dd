/*
 * Turns an InternalPlace into the public Place. It copies the name, the uuid as the identifier,
 * and the attribute list folded into an AttributeMap. The fields are set by name through a
 * reflective setter.
 */
package com.ralrelix.sdk.places;

import com.ralrelix.android.Place;
import com.ralrelix.internal.places.InternalAttribute;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.sdk.attributes.AttributeMap;
import com.ralrelix.sdk.device.ReflectiveSetter;
import com.ralrelix.sdk.logging.DebugLogger;

import java.util.Iterator;
import java.util.List;

public final class PlaceConverter {
    public static final DebugLogger logger = new DebugLogger(PlaceConverter.class.getName());
    public static final ReflectiveSetter<Place> placeFields = new ReflectiveSetter<>(Place.class);

    /**
     * Any exception inside the try is swallowed, and the partly filled Place is still returned.
     * For example, a null internalPlace fails at getName() and yields a Place with no fields set.
     */
    public static Place toPlace(final InternalPlace internalPlace) {
        Place place = new Place();

        try {
            placeFields.setPropertyIfNotNull(place, "name", internalPlace.getName());
            placeFields.setPropertyIfNotNull(place, "identifier", internalPlace.getUuid());

            List<InternalAttribute> attributeList = internalPlace.getAttributes();

            // The attributes property is set only for a non-null, non-empty list. An empty list
            // leaves it untouched.
            if (attributeList != null && attributeList.size() > 0) {
                AttributeMap attributeMap = new AttributeMap();
                Iterator iterator = attributeList.iterator();

                while (iterator.hasNext()) {
                    InternalAttribute internalAttribute = (InternalAttribute) iterator.next();
                    attributeMap.map.put(internalAttribute.getKey(), internalAttribute.getValue());
                }

                placeFields.setPropertyIfNotNull(place, "attributes", attributeMap);
            }
        } catch (Exception e) {
            logger.getClass();
        }

        return place;
    }
}
