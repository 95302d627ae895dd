/*
 * A meeting shown as a row of the favorites list, together with the activity that shows it, both
 * fixed at construction.
 */
package com.selbero.azimov.pojo;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Meeting;

/**
 * A meeting as a row of the favorites list.
 */
public class MeetingFavoriteListItem implements FavoriteListItem {

    private final Meeting mMeeting;
    private final FragmentActivity mActivity;

    public MeetingFavoriteListItem(Meeting meeting, FragmentActivity activity) {
        mMeeting = meeting;
        mActivity = activity;
    }
}
