package com.ralrelix.location.established;

/**
 * A visit to an established location, with the time it was recorded (epoch milliseconds).
 */
public class ExtendedVisit {

    private Long createdAt;

    public Long createdAt() {
        return createdAt;
    }
}
