/*
 * Read-only holder of a content item from the server: it has no setters or constructor arguments,
 * so its fields keep their defaults unless something writes them directly.
 */
package com.qsl.faar.protocol.content;

/**
 * A piece of content the server returns for a place event: its text, link, expiry and delivery limits.
 */
public class ContentDescriptor {

    private String uuid;
    private String title;
    private String description;
    private String contentUrl;
    /**
     * Boxed like the frequency limit and delay, so null means absent.
     */
    private Boolean renderWebView;
    /**
     * A primitive long, so a missing expiry reads 0 rather than null.
     */
    private long expires;
    private Long frequencyLimitInHours;
    private Long delayInSeconds;
    private ContentAttributes contentAttributes;

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Boolean getRenderWebView() {
        return renderWebView;
    }

    public long getExpires() {
        return expires;
    }

    public Long getFrequencyLimitInHours() {
        return frequencyLimitInHours;
    }

    public Long getDelayInSeconds() {
        return delayInSeconds;
    }

    public ContentAttributes getContentAttributes() {
        return contentAttributes;
    }
}
