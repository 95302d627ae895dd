package com.selbero.azimov.services;

import com.pritelor.core.AppComponent;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.userData.SessionLivePolls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Syncs the sessions' live polls with the poll service (v1/poll/sync): keeps each poll the server
 * answers with, so /sessions_with_polls lists the sessions that have active ones.
 */
public class PollSyncApi implements AppComponent {

    public void syncPolls() {
        if (!EbApiEndpoint.poll_sync.isEnabled() || !AttendeeApi.getInstance().isLoggedIn()) {
            return;
        }
        EbApiRequest.with(EbApiEndpoint.poll_sync)
                .asGet()
                .withJsonObjectListener((success, request, answer) -> {
                    final JSONArray polls = !success || answer == null ? null : answer.optJSONArray("polls");
                    for (int i = 0; polls != null && i < polls.length(); i++) {
                        final JSONObject poll = polls.optJSONObject(i);
                        if (poll == null) {
                            continue;
                        }
                        try {
                            SessionLivePolls.addOrUpdatePoll(poll.optString("session_id"), poll.optInt("id"),
                                    poll.optString("question", null),
                                    poll.isNull("type") ? null : SessionLivePolls.PollType.valueOf(poll.optString("type").toUpperCase(Locale.US)),
                                    poll.optString("options", null), poll.optString("timestamp", null), poll.optString("results", null),
                                    poll.optInt("num_users", -1), poll.optString("time_open", null), poll.optString("time_close", null),
                                    poll.has("active") ? poll.optBoolean("active") : null,
                                    poll.isNull("group_id") ? null : poll.optInt("group_id"),
                                    poll.isNull("chart_type") ? null : SessionLivePolls.PollChartType.valueOf(poll.optString("chart_type").toUpperCase(Locale.US)),
                                    poll.optString("pvalue", null));
                        } catch (IllegalArgumentException e) {
                            // a poll type or chart type this app does not know: that poll is skipped, the later ones still sync
                        }
                    }
                })
                .startRequest();
    }
}
