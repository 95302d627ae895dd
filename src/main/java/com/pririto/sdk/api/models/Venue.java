package com.pririto.sdk.api.models;

import java.util.Date;

/**
 * The Venue interface provides an interface to be able to access {@link Venue} details.
 *<p>
 * See list of available details below:
 * <ul>
 *     <li> {@link #getId()} Gets the id of the Venue.
 *     <li> {@link #getName()} Gets the name of the Venue.
 *     <li> {@link #getEventTitle()} Gets the title of the event on the Venue.
 *     <li> {@link #getDescription()} Gets the short description of the Venue.
 *     <li> {@link #getRecordTime()} Gets the record time of the Venue.
 *     <li> {@link #isActive()} Gets the active status of the Venue.
 *     <li> {@link #getUpdatedAt()} Gets when the Venue's details was last updated.
 * </ul>
 *
 */
public interface Venue {

    /**
     * The venue identifier.
     * @return the string representing the id of the venue.
     */
    String getId();

    /**
     * The venue name.
     * @return the string representing the name of the venue.
     */
    String getName();

    /**
     * The event title.
     * @return the string representing the title of the event.
     */
    String getEventTitle();

    /**
     * The description of the venue.
     * @return the string representing a brief description of the venue.
     */
    String getDescription();

    /**
     * The record time of the venue.
     * @return the integer representing the record time of the venue.
     */
    int getRecordTime();

    /**
     * The venue active state.
     * @return the flag representing whether the venue is active or not.
     */
    boolean isActive();

    /**
     * The venue updated at time.
     * @return the date/time when the venue was updated.
     */
    Date getUpdatedAt();
}
