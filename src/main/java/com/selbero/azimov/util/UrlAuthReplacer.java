package com.selbero.azimov.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.services.AttendeeApi;

/**
 * Puts the signed-in user's credentials into links that ask for them: {:user.auth_token:} (the
 * external authentication token) and {:user.id:} (the attendee id), each URL-encoded; with nobody
 * signed in they become empty.
 */
public class UrlAuthReplacer {

    private static final String AUTH_TOKEN = "{:user.auth_token:}";
    private static final String USER_ID = "{:user.id:}";

    public String replaceInUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.contains("{:")) {
            return url;
        }
        final AttendeeApi attendeeApi = AttendeeApi.getInstance();
        String result = url;
        if (result.contains(AUTH_TOKEN)) {
            result = result.replace(AUTH_TOKEN, Uri.encode(attendeeApi.isLoggedIn() ? attendeeApi.getAuthToken() : ""));
        }
        if (result.contains(USER_ID)) {
            result = result.replace(USER_ID, attendeeApi.isLoggedIn() ? String.valueOf(attendeeApi.getCurrentAttendeeId()) : "");
        }
        return result;
    }
}
