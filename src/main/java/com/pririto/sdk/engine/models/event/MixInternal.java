package com.pririto.sdk.engine.models.event;

import com.pririto.sdk.api.models.Mix;
import com.pririto.sdk.api.models.Stream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MixInternal details set the Mix Information in activity(type,active,updatedAt)
 */

public final class MixInternal implements Mix {
    String id;
    String name;
    MixType type;
    String image;
    boolean active;
    String parentStreamId;
    List<StreamInternal> streams;
    Date updatedAt;
    
    public String getId() {
        return id;
    }
    
    /**
     * Getter method  for backend image path
     *
     * @return image
     */
    @Override
    public String getImagePath() {
        // The stored image name is appended to a fixed base path; a null image gives a path ending
        // in null.
        // Setting pririto.assets.url points the images at another server, e.g. one on this machine.
        return System.getProperty("pririto.assets.url", "https://assets.example/themes/assets/") + image;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getParentStreamId() {
        return parentStreamId;
    }
    
    public MixType getType() {
        return type;
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
    
    /**
     * Gets stream List as internal details
     *
     * @return stream list
     */
    @Override
    public List<Stream> getStreamList() {
        // New list with the same streams, widened to Stream; throws if streams is null.
        return new ArrayList<>(streams);
    }
    
    
    public List<StreamInternal> getStreams() {
        return streams;
    }
    
    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }
    
    @Override
    public String toString() {
        return "EventMix{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", image='" + image + '\'' +
                ", active=" + active +
                ", parentStreamId=" + parentStreamId +
                ", streams=" + streams +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
