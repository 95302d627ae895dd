/*
 * Stand-in for the customer proxy (the customer's own sign-in and contact-request service that
 * the app reaches through com.pritelor.proxy), which cannot be had here. EventBackendServer hands
 * it the requests under /proxy/ (the proxy URL setting points there); it signs in the users it
 * holds and keeps the contact requests it is sent.
 */
package com.galnevel.cestech.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyRoutes {

    public static final String PREFIX = "/proxy/";

    private static final Pattern LOGIN = Pattern.compile("/proxy/[^/]+/([^/]+)/login");
    private static final Pattern CONTACT_REQUEST = Pattern.compile("/proxy/contact_request/([^/]+)");

    private final Map<String, String> mPasswords = new LinkedHashMap<>();
    private final Map<String, String> mSsoIds = new LinkedHashMap<>();
    /** sso token -> sso id */
    private final Map<String, String> mTokens = new LinkedHashMap<>();
    private final List<String> mContactRequests = new ArrayList<>();

    /** Adds a user of the customer's sign-in; returns its SSO id. */
    public synchronized String addUser(String username, String password) {
        String ssoId = "sso-" + (mSsoIds.size() + 1);
        mPasswords.put(username, password);
        mSsoIds.put(username, ssoId);
        return ssoId;
    }

    /** The contact requests received, as sent (with the sender's SSO id). */
    public synchronized List<String> contactRequests() {
        return new ArrayList<>(mContactRequests);
    }

    /** The status and JSON answer to a proxy request. */
    public synchronized Object[] dispatch(String method, String path, Map<String, String> query, String body)
            throws JSONException {
        Matcher login = LOGIN.matcher(path);
        if (login.matches() && "POST".equals(method)) {
            JSONObject request = new JSONObject(body);
            String username = request.optString("username");
            String password = mPasswords.get(username);
            if (password == null || !password.equals(request.optString("password"))) {
                return answer(401, new JSONObject().put("request_id", UUID.randomUUID().toString())
                        .put("error_code", 401).put("msg", "Invalid username or password"));
            }
            String token = UUID.randomUUID().toString();
            mTokens.put(token, mSsoIds.get(username));
            return answer(200, new JSONObject().put("request_id", UUID.randomUUID().toString())
                    .put("data", new JSONObject().put("sso_token", token).put("sso_id", mSsoIds.get(username)))
                    .put("msg", "Success"));
        }
        Matcher contact = CONTACT_REQUEST.matcher(path);
        if (contact.matches() && "POST".equals(method)) {
            String ssoId = mTokens.get(query.get("sso_token"));
            if (ssoId == null || !ssoId.equals(query.get("sso_id"))) {
                return answer(401, new JSONObject().put("msg", "Not signed in").put("error_code", 401));
            }
            JSONObject data = new JSONObject(body).getJSONObject("data");
            mContactRequests.add(new JSONObject().put("sso_id", ssoId).put("event", contact.group(1))
                    .put("data", data).toString());
            return answer(200, new JSONObject().put("msg", "Success")
                    .put("data", new JSONObject().put("message", data.optJSONObject("interest") == null ? ""
                            : data.getJSONObject("interest").optString("message"))
                            .put("status", "received")));
        }
        return answer(404, new JSONObject().put("msg", "Not found: " + path).put("error_code", 404));
    }

    private static Object[] answer(int code, JSONObject body) {
        return new Object[]{code, body.toString()};
    }
}
