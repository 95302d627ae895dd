package com.selbero.azimov.fragments;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The signed-in user's own attendee profile (/my_profile, /my_attendee), shown as the details of
 * that attendee.
 */
public class MyProfile_Fragment extends DetailsView_Fragment {

    @Override
    public Nav getNav() {
        final Attendee me = AttendeeApi.getInstance().getCurrentAttendee();
        return me != null ? new Nav(me) : super.getNav();
    }
}
