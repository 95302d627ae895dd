/*
 * Keeps one pickup's identity, customer, place, current state and string attributes, plus a
 * first-in, first-out queue of state changes the server has not yet received. setAndEnqueueState
 * changes the state and appends a timestamped entry. peekPendingStateChange and
 * dequeuePendingStateChange read and remove the oldest entry, and the queue being empty means the
 * server is in sync. The object moves between components as a Parcel, as WorkManager Data holding
 * a JSON string, or through the copy constructor. The Parcel writer and the Parcel constructor
 * must handle the fields in the same order. Equality and hashing depend only on pickupUuid.
 */
package com.ralrelix.internal.orders;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.Data;

import com.ralrelix.android.Pickup;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.json.JsonReadException;
import com.ralrelix.proguard.Keep;
import com.ralrelix.sdk.util.StringBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InternalPickup implements Keep, Parcelable
{
    /**
     * Lets Android rebuild an InternalPickup from a Parcel by calling the Parcel constructor,
     * which reads fields in the order writeToParcel wrote them.
     */
    public static final Creator<InternalPickup> CREATOR = new Creator<InternalPickup>()
    {
        public InternalPickup createFromParcel(final Parcel in)
        {
            return new InternalPickup(in);
        }

        public InternalPickup[] newArray(final int size)
        {
            return new InternalPickup[size];
        }
    };

    /**
     * One queued state together with the wall-clock milliseconds at which setAndEnqueueState
     * recorded it. The parcel layout is the timestamp first, then the state's enum name.
     */
    public static class PendingStateChange implements Keep, Parcelable
    {
        public Pickup.State pendingState;
        public long timestamp;

        public static final Creator<PendingStateChange> CREATOR = new Creator<PendingStateChange>()
        {
            public PendingStateChange createFromParcel(final Parcel in)
            {
                return new PendingStateChange(in);
            }

            public PendingStateChange[] newArray(final int size)
            {
                return new PendingStateChange[size];
            }
        };

        /**
         * Leaves pendingState null, so a setter must fill it before writeToParcel, which calls
         * name() on it.
         */
        public PendingStateChange()
        {
        }

        public PendingStateChange(final Pickup.State state, final long timestamp)
        {
            this.pendingState = state;
            this.timestamp = timestamp;
        }

        public PendingStateChange(final Parcel in)
        {
            this.timestamp = in.readLong();
            // valueOf throws IllegalArgumentException for a name that is not a Pickup.State
            // constant. The read order must mirror writeToParcel: the long first, then the string.
            this.pendingState = Pickup.State.valueOf(in.readString());
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            final PendingStateChange that = (PendingStateChange)o;

            if (timestamp != that.timestamp)
            {
                return false;
            }
            return pendingState == that.pendingState;
        }

        public Pickup.State getPendingState()
        {
            return pendingState;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        @Override
        public int hashCode()
        {
            int result = pendingState != null ? pendingState.hashCode() : 0;
            // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves. For
            // example, 0x100000001 gives 1 XOR 1 = 0.
            result = 31 * result + (int)(timestamp ^ (timestamp >>> 32));
            return result;
        }

        public void setPendingState(final Pickup.State state)
        {
            this.pendingState = state;
        }

        public void setTimestamp(final long timestamp)
        {
            this.timestamp = timestamp;
        }

        @Override
        public String toString()
        {
            return StringBuilders.newBuilder("PendingStateChange{pendingState=")
                .append(pendingState)
                .append(", timestamp=")
                .append(timestamp)
                .append('}')
                .toString();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i)
        {
            parcel.writeLong(timestamp);
            parcel.writeString(pendingState.name());
        }
    }

    /**
     * Bundle key that both writeToParcel and the Parcel constructor use for the pending-change
     * list. The two must agree.
     */
    private static final String PARCEL_PENDING_STATE_CHANGES = "pendingStateChanges";

    private String pickupUuid;
    private String customerId;
    private String placeUuid;
    private Pickup.State state;
    private Map<String, String> attributes = new HashMap<>();
    /**
     * Index 0 is the oldest change and the next one to upload. New changes are appended at the
     * end.
     */
    private ArrayList<PendingStateChange> pendingStateChanges = new ArrayList<>();

    public InternalPickup()
    {
    }

    public InternalPickup(final Parcel in)
    {
        this.pickupUuid = in.readString();
        this.customerId = in.readString();
        this.placeUuid = in.readString();
        // Expects the state name that writeToParcel wrote. A name that is not a constant makes
        // valueOf throw.
        this.state = Pickup.State.valueOf(in.readString());

        // Passing this class's loader lets the bundle unparcel the PendingStateChange entries
        // stored in it.
        Bundle b = in.readBundle(getClass().getClassLoader());
        pendingStateChanges = b.getParcelableArrayList(PARCEL_PENDING_STATE_CHANGES);

        b = in.readBundle(getClass().getClassLoader());
        // The second bundle holds one string entry per attribute, and the map is rebuilt from its
        // keys.
        attributes = new HashMap<>(b.size());
        final Set<String> keys = b.keySet();
        for (final String key : keys)
        {
            final String value = b.getString(key);
            this.attributes.put(key, value);
        }
    }

    /**
     * The map and list are new containers, so queue removals on a copy leave the original
     * untouched. The PendingStateChange objects inside are shared between both.
     */
    public InternalPickup(final InternalPickup other)
    {
        this.pickupUuid = other.pickupUuid;
        this.customerId = other.customerId;
        this.placeUuid = other.placeUuid;
        this.state = other.state;
        this.attributes = new HashMap<>(other.attributes);
        this.pendingStateChanges = new ArrayList<>(other.pendingStateChanges);
    }

    /**
     * Serializes the whole pickup as JSON under the key that fromData reads back.
     */
    public Data asData()
    {
        return new Data.Builder()
            .putString("STRING_INTERNAL_PICKUP_JSON", JsonMapper.toString(this, 0))
            .build();
    }

    public static InternalPickup fromData(final Data data)
    {
        try
        {
            return new JsonMapper().readValue(InternalPickup.class, data.getString("STRING_INTERNAL_PICKUP_JSON"));
        }
        catch (JsonReadException e)
        {
            // Parse failures yield null instead of an exception, so callers must check the result.
            return null;
        }
    }

    /**
     * Uses the same monitor as peekPendingStateChange and the synchronized setAndEnqueueState, so
     * a removal cannot interleave with an append. Returns null when the queue is empty.
     */
    public PendingStateChange dequeuePendingStateChange()
    {
        synchronized (this)
        {
            if (!this.pendingStateChanges.isEmpty())
            {
                return this.pendingStateChanges.remove(0);
            }
            return null;
        }
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final InternalPickup that = (InternalPickup)o;

        // Only the uuid counts, so two copies of one pickup with different states or queues are
        // equal. hashCode uses the same field.
        return this.pickupUuid != null ? this.pickupUuid.equals(that.pickupUuid) : that.pickupUuid == null;
    }

    /**
     * Returns the live map, not a copy, so edits made through it change this pickup.
     */
    public Map<String, String> getAttributes()
    {
        return this.attributes;
    }

    public String getCustomerId()
    {
        return this.customerId;
    }

    /**
     * Returns the live queue, so edits made through it bypass the lock used by peek and dequeue.
     */
    public List<PendingStateChange> getPendingStateChanges()
    {
        return this.pendingStateChanges;
    }

    public String getPickupUuid()
    {
        return this.pickupUuid;
    }

    public String getPlaceUuid()
    {
        return this.placeUuid;
    }

    public Pickup.State getState()
    {
        return this.state;
    }

    /**
     * Reads the entry at index 0, which is the earliest-enqueued change. With changes queued at
     * 1000 and 2000 this returns 1000. It returns 0 when nothing is pending.
     */
    public long getTimeOfLastPendingServerChangeRequest()
    {
        if (this.pendingStateChanges.isEmpty())
        {
            return 0;
        }

        return this.pendingStateChanges.get(0).timestamp;
    }

    @Override
    public int hashCode()
    {
        return this.pickupUuid != null ? this.pickupUuid.hashCode() : 0;
    }

    public boolean isArrived()
    {
        return this.state == Pickup.State.ARRIVED || this.state == Pickup.State.ARRIVAL_CONFIRMED;
    }

    public boolean isClosed()
    {
        return this.state == Pickup.State.COMPLETED || this.state == Pickup.State.CANCELLED;
    }

    /**
     * True once every enqueued change has been dequeued, which the sync worker does after each
     * successful upload.
     */
    public boolean isServerInSync()
    {
        return pendingStateChanges.isEmpty();
    }

    public PendingStateChange peekPendingStateChange()
    {
        synchronized (this)
        {
            if (!this.pendingStateChanges.isEmpty())
            {
                return this.pendingStateChanges.get(0);
            }
            return null;
        }
    }

    public boolean requiresLocation()
    {
        // A null state makes the switch throw NullPointerException.
        switch (state)
        {
            case ON_THE_WAY:
            case ARRIVED:
            case AWAITING:
                return true;
            default:
                return false;
        }
    }

    /**
     * For example, ARRIVED at time T sets state to ARRIVED and appends (ARRIVED, T).
     * isServerInSync then stays false until that entry is dequeued.
     */
    public synchronized void setAndEnqueueState(final Pickup.State state)
    {
        this.state = state;
        this.pendingStateChanges.add(new PendingStateChange(state, System.currentTimeMillis()));
    }

    public void setAttributes(final Map<String, String> attributes)
    {
        // Copies the map, so later changes to the caller's map do not leak in. A null argument
        // throws.
        this.attributes = new HashMap<>(attributes);
    }

    public void setCustomerId(final String customerId)
    {
        this.customerId = customerId;
    }

    public void setPendingStateChanges(final List<PendingStateChange> pendingStateChanges)
    {
        this.pendingStateChanges = new ArrayList<>(pendingStateChanges);
    }

    public void setPickupUuid(final String pickupUuid)
    {
        this.pickupUuid = pickupUuid;
    }

    public void setPlaceUuid(final String placeUuid)
    {
        this.placeUuid = placeUuid;
    }

    /**
     * Unlike setAndEnqueueState, this queues nothing, so the change is never uploaded on its own.
     */
    public void setState(final Pickup.State state)
    {
        this.state = state;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i)
    {
        parcel.writeString(pickupUuid);
        parcel.writeString(customerId);
        parcel.writeString(placeUuid);
        // State must be non-null here, since its name() is written.
        parcel.writeString(state.name());

        // Written before the attributes bundle, matching the order the Parcel constructor reads
        // them.
        final Bundle stateChangesBundle = new Bundle();
        stateChangesBundle.putParcelableArrayList(PARCEL_PENDING_STATE_CHANGES, pendingStateChanges);
        parcel.writeBundle(stateChangesBundle);

        final Bundle attributesBundle = new Bundle();
        for (Map.Entry<String, String> stringStringEntry : attributes.entrySet())
        {
            attributesBundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        parcel.writeBundle(attributesBundle);
    }
}
