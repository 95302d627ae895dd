package com.pririto.sdk.api.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

/**
 * The event media class is received by the listeners attached to the player.
 */
public interface EventMedia {

    /**
     * Get the list of mixes in the event.
     *
     * Note that an empty list will only be returned in the following conditions:
     * <ul>
     *     <li>Before connection and initialization into a venue.
     *     <li>The venue doesn't have any available mixes.
     * </ul>
     *
     * @return The list of {@link Mix} in the event.
     */
    @NonNull
    List<Mix> getMixList();

    /**
     * Event start time for the event media.
     *
     * @return The start time of the event.
     */
    @NonNull
    Date getStartTime();

    /**
     * Event end time for the event media.
     *
     * @return The end time of the event.
     */
    @NonNull
    Date getEndTime();

    /**
     * The event media's updated at time.
     *
     * @return The date/time when the event media was updates.
     */
    @NonNull
    Date getUpdatedAt();

    /**
     * The event media's event title.
     *
     * @return The event title.
     */
    @Nullable
    String getEventTitle();

    /**
     * The allowed output types for the event media.
     *
     * @return The list of allowed output types.
     */
    @NonNull
    List<AudioOutputDevice> getAllowedOutputTypes();
}
