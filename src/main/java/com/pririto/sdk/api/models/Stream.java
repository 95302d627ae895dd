package com.pririto.sdk.api.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * The stream class available in the player's event media object.
 */
public interface Stream {

    /**
     * The streamId of the stream.
     *
     * @return The streamId.
     */
    @NonNull
    String getStreamId();

    /**
     * Whether the stream has transcripts or not.
     *
     * @return The flag signifying whether the stream has transcripts.
     */
    boolean hasTranscription();

    /**
     * The description of the stream.
     *
     * @return The description.
     */
    @Nullable
    String getDescription();

    /**
     * The stream's updated at time.
     *
     * @return The date/time when the stream was updated.
     */
    @NonNull
    Date getUpdatedAt();
}
