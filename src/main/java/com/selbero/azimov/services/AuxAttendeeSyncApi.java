/*
 * Fetches and caches supplementary data for one attendee, identified by the serial reference
 * string given to the constructor. loadAttendee first asks AttendeeSyncTime whether the stored
 * data is still valid. Only if it is not, and the network check passes, does it issue a GET to the
 * attendee data endpoint. On success, work moves to the disk thread: each JSON-object value in the
 * response is saved as AuxAttendeeData, the sync time is renewed and RefreshDetailSections is
 * posted.
 */
package com.selbero.azimov.services;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.AttendeeSyncTime;
import com.selbero.azimov.model.AuxAttendeeData;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuxAttendeeSyncApi {

    private static final String TAG = "AuxAttendeeSyncApi";
    private final static String KEY_PROFILE_USER_ID = "profile_user_id";
    private final static String JSON_VALUE = "value";

    /**
     * Written by checkIfValid and read by syncAttendee; it stays false until checkIfValid runs.
     */
    private boolean mUpToDate;

    private String mSerialRef;
    public AuxAttendeeSyncApi(String serialRef) {
        mSerialRef = serialRef;
    }

    /**
     * The order matters: checkIfValid must set mUpToDate before syncAttendee reads it, or a fetch
     * would happen even when cached data is valid.
     */
    public void loadAttendee() {
        checkIfValid();
        syncAttendee();
    }

    private void createAuxAttendeeData(Map<String,String> dataMap) {
        for(Map.Entry<String,String> entry : dataMap.entrySet()) {
            AuxAttendeeData data = new AuxAttendeeData(mSerialRef);
            data.setKey(entry.getKey());
            data.setValue(entry.getValue());
            data.save();
        }
    }

    private void syncAttendee() {
        // When the data is current or the network check fails, nothing is requested and no event
        // is posted.
        if(!mUpToDate && NetworkUtil.internetConnectedOrAlert(R.string.error_attendee_data_no_internet )) {
            Map<String,Object> values = new HashMap<>();
            values.put(KEY_PROFILE_USER_ID, mSerialRef);

            EbApiRequest.with(EbApiEndpoint.attendee_data)
                    .asGet()
                    .withValues(values)
                    .withJsonObjectListener((success, apiRequest, response) -> {
                        if(success) {
                            // Saving, renewing the sync time and posting the refresh event run in
                            // this order on the disk thread, so subscribers refresh only after the
                            // data is stored.
                            ThreadManager.disk().run(() -> {
                                saveData(response);
                                updateSyncTime();
                                BusProvider.post(new RefreshDetailSections());
                            });
                        }
                    })
                    .startRequest();
        }
    }

    public void updateSyncTime() {
        AttendeeSyncTime timeSync = new AttendeeSyncTime(mSerialRef);
        timeSync.updateTime();
    }

    public void saveData(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            try {
                // A key whose value is not a JSON object throws; it is logged and skipped while
                // the other keys are still saved. The sync time is renewed afterwards even if
                // every key was skipped.
                AuxAttendeeData data = new AuxAttendeeData(mSerialRef, key, jsonObject.getJSONObject(key));
                data.save();
            } catch (JSONException e) {
                Log.d(TAG,e.getMessage());
            }
        }
    }

    private void checkIfValid() {
        AttendeeSyncTime attendeeSyncTime = new AttendeeSyncTime(mSerialRef);
        mUpToDate = attendeeSyncTime.isValid();
    }

    /**
     * Is the plugin configured for json data extension
     */
    public static boolean isDataExtensionFromWeb() {
        return CONFIG.attendeeJsonDataExtensions();
    }
}
