/*
 * Converts communications between the internal model, the public Communication object and the
 * server's compact attribute and JSON encodings. toCommunication and toCommunications build public
 * objects by writing properties by name through one shared reflective setter. fillFromMap and
 * readCommunicationJson work the other way: they update an existing InternalCommunication in place
 * from a string map. readCommunicationJson is meant to run after fillFromMap, because its JSON
 * fields fall back to the values already on the object.
 */
package com.ralrelix.sdk.communication2;

import com.ralrelix.android.Communication;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.places.InternalAttribute;
import com.ralrelix.sdk.attributes.AttributeMap;
import com.ralrelix.sdk.device.ReflectiveSetter;
import com.ralrelix.sdk.logging.SdkLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommunicationConverter {

    public static final SdkLogger logger = new SdkLogger(CommunicationConverter.class.getName());

    /**
     * Properties are addressed by name strings, so a string such as "uRL" must match the
     * Communication property exactly.
     */
    public static final ReflectiveSetter<Communication> communicationWriter = new ReflectiveSetter<Communication>(Communication.class);

    /**
     * A null input still returns a new, empty Communication rather than null.
     */
    public static Communication toCommunication(InternalCommunication internalCommunication) {
        Communication communication = new Communication();
        if (internalCommunication != null) {
            communicationWriter.setPropertyIfNotNull(communication, "description", internalCommunication.getDescription());
            communicationWriter.setPropertyIfNotNull(communication, "title", internalCommunication.getTitle());
            communicationWriter.setPropertyIfNotNull(communication, "expiryTimeInMillis", internalCommunication.getExpiryTimeInMillis());
            communicationWriter.setPropertyIfNotNull(communication, "identifier", internalCommunication.getIdentifier());
            communicationWriter.setPropertyIfNotNull(communication, "uRL", internalCommunication.getContentUrl());

            // the delivery date is the current time plus the communication's delay
            long delayMillis = internalCommunication.getDelayInSeconds() * 1000L;
            communicationWriter.setPropertyIfNotNull(communication, "deliveryDate", new Date().getTime() + delayMillis);

            List<InternalAttribute> attributeList = internalCommunication.getAttributes();
            // When the attribute list is null or empty, the attributes property is left untouched.
            if (attributeList != null && attributeList.size() > 0) {
                AttributeMap attrs = new AttributeMap();
                for (InternalAttribute item : attributeList) {
                    String itemKey = item.getKey();
                    String itemValue = item.getValue();
                    attrs.map.put(itemKey, itemValue);
                }
                communicationWriter.setPropertyIfNotNull(communication, "attributes", attrs);
            }
        }
        return communication;
    }

    /**
     * Null entries are skipped, so the output may be shorter than the input. A null collection
     * throws a NullPointerException in the for-each loop.
     */
    public static List<Communication> toCommunications(Collection<InternalCommunication> communications) {

        List<Communication> output = new ArrayList<Communication>();
        for (InternalCommunication internalCommunication : communications) {
            if (internalCommunication != null) {
                output.add(CommunicationConverter.toCommunication(internalCommunication));
            }
        }
        return output;
    }

    /**
     * A key that is absent from the map yields null from Map.get, so this overwrites the matching
     * field with null.
     */
    public static void fillFromMap(Map<String, String> attributes, InternalCommunication communication) {
        communication.setTitle(attributes.get("TL"));
        communication.setDescription(attributes.get("DESC"));
        communication.setIdentifier(attributes.get("CID"));
        communication.setMetaData(attributes.get("XD"));
    }

    /**
     * Nothing happens when there is no "COMM" entry. Only a field that is present in the JSON
     * changes the communication, except RW, which always sets the flag.
     */
    public static void readCommunicationJson(Map<String, String> attributes, InternalCommunication communication) {
        String json = attributes.get("COMM");
        if (json != null) {
            try {
                JSONObject root = new JSONObject(json);

                // extract the attributes
                JSONObject attrs = root.optJSONObject("ATTRS");
                if (attrs != null) {
                    ArrayList<InternalAttribute> communicationAttributes = new ArrayList<InternalAttribute>();
                    for (Iterator<String> iter = attrs.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        if (key != null) {
                            // only string values are kept
                            Object value = attrs.opt(key);
                            // Non-string values are dropped. For example, {"a":"x","b":2} keeps
                            // only the attribute a.
                            if (value instanceof String) {
                                InternalAttribute attr = new InternalAttribute();
                                attr.setKey(key);
                                attr.setValue((String) value);
                                communicationAttributes.add(attr);
                            }
                        }
                    }
                    // The attribute list is replaced entirely, but only when an ATTRS object is
                    // present.
                    communication.setAttributes(communicationAttributes);
                }

                // A missing key falls back to the current value, so earlier values such as those
                // from fillFromMap survive.
                communication.setExpiryTimeInMillis(root.optLong("ED", communication.getExpiryTimeInMillis()));
                communication.setTitle(root.optString("TL", communication.getTitle()));
                communication.setDescription(root.optString("DESC", communication.getDescription()));
                communication.setContentUrl(root.optString("URL", communication.getContentUrl()));
                // A missing RW gives an empty string and therefore false. Only the exact value "T"
                // enables the webview.
                communication.setRenderWebview("T".equals(root.optString("RW")));
            } catch (JSONException e) {
                // invalid JSON leaves the communication unchanged
            }
        }
    }
}
