package com.qsl.faar.service.cache.privateapi;

/**
 * A long value as the key/value cache stores it.
 */
public class LongWrapper {

    private Long value;

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
