package com.pririto.sdk.api.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

/**
 * The mix class available in the player's event media object.
 */
public interface Mix {

    /**
     * The name of the mix.
     *
     * @return The name of the mix.
     */
    @NonNull
    String getName();

    /**
     * The mix's image path for the mix.
     *
     * @return The mix's image path.
     */
    @Nullable
    String getImagePath();

    /**
     * Checks if the mix is active or not.
     *
     * @return The flag signifying whether the mix is active or not.
     */
    boolean isActive();

    /**
     * The mix's streams list from the mix.
     *
     * @return The list of streams.
     */
    @NonNull
    List<Stream> getStreamList();

    /**
     * The mix's parent stream id for the mix.
     *
     * @return The parent stream id.
     */
    @NonNull
    String getParentStreamId();

    /**
     * The mix's updated at time.
     *
     * @return The date/time when the mix was updated.
     */
    @NonNull
    Date getUpdatedAt();
}
