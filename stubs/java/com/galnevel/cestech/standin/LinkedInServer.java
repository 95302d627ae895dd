/*
 * Stand-in for LinkedIn (its OAuth 2.0 sign-in and the v2 profile API), which cannot be had here.
 * It runs on the JDK's HTTP server and holds one registered app (client id and secret), the member
 * signed in to LinkedIn in the browser and that member's profile picture (bytes). The authorization
 * page approves at once: it redirects to the app's redirect URI with a code, which the access token
 * endpoint exchanges (client credentials in the body) for a bearer token; /v2/me answers the
 * token's member in LinkedIn's v2 shape (multi-locale names; the picture's image elements only
 * when the projection asks for "displayImage~"), and the picture's URL serves its bytes.
 */
package com.galnevel.cestech.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LinkedInServer {

    private static final int PICTURE_SIZE = 400;

    private HttpServer mServer;
    private final String mClientId;
    private final String mClientSecret;
    private String mMemberId;
    private String mFirstName;
    private String mLastName;
    private byte[] mPicture;
    /** code -> member id, with the redirect URI the code was issued for */
    private final Map<String, String[]> mCodes = new LinkedHashMap<>();
    /** access token -> member id */
    private final Map<String, String> mTokens = new LinkedHashMap<>();

    public LinkedInServer(String clientId, String clientSecret) {
        mClientId = clientId;
        mClientSecret = clientSecret;
    }

    /** The member signed in to LinkedIn in the browser, with a JPEG profile picture (or null). */
    public synchronized void signIn(String memberId, String firstName, String lastName, byte[] picture) {
        mMemberId = memberId;
        mFirstName = firstName;
        mLastName = lastName;
        mPicture = picture;
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void shutdown() {
        if (mServer != null) mServer.stop(0);
    }

    /** Base URL of the services, ending with "/". */
    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/oauth/v2/authorization")) {
                authorize(exchange, form(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/oauth/v2/accessToken") && "POST".equals(exchange.getRequestMethod())) {
                accessToken(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.equals("/v2/me")) {
                me(exchange, exchange.getRequestURI().getQuery());
            } else if (path.startsWith("/media/")) {
                picture(exchange, path.substring("/media/".length()));
            } else {
                send(exchange, 404, "application/json", error("not_found", path), null);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private synchronized void authorize(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String redirect = query.get("redirect_uri");
        String state = query.get("state");
        // Only client_id is checked here. LinkedIn also rejects a redirect_uri that is not
        // registered for the app, but this stub accepts any non-null one and never reads the scope
        // parameter.
        if (!mClientId.equals(query.get("client_id")) || redirect == null) {
            send(exchange, 400, "application/json", error("invalid_request", "Unknown client or redirect_uri"), null);
        } else if (mMemberId == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 302, "text/plain", new byte[0], redirect + "?error=user_cancelled_login&state=" + state);
        } else {
            String code = UUID.randomUUID().toString();
            mCodes.put(code, new String[]{mMemberId, redirect});
            send(exchange, 302, "text/plain", new byte[0], redirect + "?code=" + code + "&state=" + state);
        }
    }

    private synchronized void accessToken(HttpExchange exchange, Map<String, String> body) throws IOException, JSONException {
        // Codes stay valid here until they are used, while LinkedIn's authorization codes expire
        // after a short time.
        String[] issued = mCodes.remove(body.get("code"));
        if (!"authorization_code".equals(body.get("grant_type")) || issued == null
                || !issued[1].equals(body.get("redirect_uri"))) {
            send(exchange, 400, "application/json", error("invalid_request", "Unknown or used authorization code"), null);
        } else if (!mClientId.equals(body.get("client_id")) || !mClientSecret.equals(body.get("client_secret"))) {
            send(exchange, 401, "application/json", error("invalid_client", "Client authentication failed"), null);
        } else {
            String token = UUID.randomUUID().toString();
            mTokens.put(token, issued[0]);
            send(exchange, 200, "application/json", new JSONObject().put("access_token", token)
                    .put("expires_in", 5184000).toString().getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private synchronized void me(HttpExchange exchange, String query) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Tokens never expire in this stub, whatever expires_in says. A token also stops working
        // once signIn switches to another member.
        String member = authorization == null ? null : mTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (member == null || !member.equals(mMemberId)) {
            send(exchange, 401, "application/json", new JSONObject().put("serviceErrorCode", 65600)
                    .put("message", "Invalid access token").put("status", 401).toString()
                    .getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        // The projection is read only for "displayImage~". The id and both names are sent whatever
        // fields it asks for, unlike LinkedIn, which returns only the projected fields.
        JSONObject person = new JSONObject().put("id", mMemberId)
                .put("firstName", localized(mFirstName))
                .put("lastName", localized(mLastName));
        if (mPicture != null) {
            String asset = "urn:li:digitalmediaAsset:" + mMemberId;
            JSONObject picture = new JSONObject().put("displayImage", asset);
            if (query != null && query.contains("displayImage~")) {
                // LinkedIn lists several sizes of the picture here. This stub lists one 400×400
                // element, and its URL points back at this server.
                picture.put("displayImage~", new JSONObject()
                        .put("paging", new JSONObject().put("count", 10).put("start", 0).put("links", new JSONArray()))
                        .put("elements", new JSONArray().put(element(asset))));
            }
            person.put("profilePicture", picture);
        }
        send(exchange, 200, "application/json", person.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private synchronized void picture(HttpExchange exchange, String name) throws IOException, JSONException {
        if (mPicture == null || !name.equals(mMemberId + ".jpg")) {
            send(exchange, 404, "application/json", error("not_found", name), null);
        } else {
            send(exchange, 200, "image/jpeg", mPicture, null);
        }
    }

    private static JSONObject localized(String text) throws JSONException {
        return new JSONObject().put("localized", new JSONObject().put("en_US", text))
                .put("preferredLocale", new JSONObject().put("country", "US").put("language", "en"));
    }

    private JSONObject element(String asset) throws JSONException {
        JSONObject size = new JSONObject().put("width", (double) PICTURE_SIZE).put("uom", "PX")
                .put("height", (double) PICTURE_SIZE);
        return new JSONObject()
                .put("artifact", "urn:li:digitalmediaMediaArtifact:(" + asset
                        + ",urn:li:digitalmediaMediaArtifactClass:profile-displayphoto-shrink_400_400)")
                .put("authorizationMethod", "PUBLIC")
                .put("data", new JSONObject().put("com.linkedin.digitalmedia.mediaartifact.StillImage",
                        new JSONObject().put("displaySize", size).put("mediaType", "image/jpeg")))
                .put("identifiers", new JSONArray().put(new JSONObject()
                        .put("mediaType", "image/jpeg")
                        .put("identifier", url() + "media/" + mMemberId + ".jpg")
                        .put("index", 0)
                        .put("identifierType", "EXTERNAL_URL")))
                .put("mediaType", "image/jpeg");
    }

    private static byte[] error(String code, String description) throws JSONException {
        return new JSONObject().put("error", code).put("error_description", description).toString()
                .getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body, String location)
            throws IOException {
        if (location != null) exchange.getResponseHeaders().add("Location", location);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }
}
