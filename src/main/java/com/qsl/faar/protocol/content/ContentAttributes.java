package com.qsl.faar.protocol.content;

import java.util.Map;

/**
 * The key/value attributes the server attaches to a piece of content.
 */
public class ContentAttributes {

    private Map<String, String> attributes;

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
