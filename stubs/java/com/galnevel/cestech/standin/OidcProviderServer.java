/*
 * Stand-in for an OpenID Connect sign-in provider (Okta's authorization server: authorize, token
 * and keys endpoints under <issuer>/v1/), which cannot be had here. It runs on the JDK's HTTP
 * server, holds its users and one RSA key, and issues RS256-signed access and ID tokens for the
 * user signed in to it: the implicit flow answers on the redirect URI's fragment, the code flow
 * exchanges the code at the token endpoint (with a refresh token, exchanged there for new tokens);
 * the keys endpoint publishes the key as a JWK set.
 */
package com.galnevel.cestech.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OidcProviderServer {

    private static final String KEY_ID = "standin-key";

    private HttpServer mServer;
    private final KeyPair mKeys;
    private final String mClientId;
    private final String mAudience;
    /** username -> uid (the claim the app reads the SSO id from) */
    private final Map<String, String> mUsers = new LinkedHashMap<>();
    /** code -> token answer */
    private final Map<String, JSONObject> mCodes = new LinkedHashMap<>();
    private String mSignedIn;

    public OidcProviderServer(String clientId, String audience) {
        mClientId = clientId;
        mAudience = audience;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            mKeys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a user; returns its uid. */
    public synchronized String addUser(String username) {
        String uid = "00u" + (mUsers.size() + 1);
        mUsers.put(username, uid);
        return uid;
    }

    /** The user who has signed in on the provider's page (its session in the browser). */
    public synchronized void signIn(String username) {
        mSignedIn = username;
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void shutdown() {
        if (mServer != null) mServer.stop(0);
    }

    /** The issuer: base of the endpoints and the tokens' "iss". */
    public String issuer() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/oauth2/default";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.equals("/oauth2/default/v1/keys")) {
                send(exchange, 200, keys().toString(), null);
            } else if (path.equals("/oauth2/default/v1/authorize")) {
                authorize(exchange, query);
            } else if (path.equals("/oauth2/default/v1/token") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject answer;
                synchronized (this) {
                    // The token endpoint here checks no client credentials, no redirect_uri and no
                    // PKCE code_verifier, all of which Okta checks. Codes here never expire, while
                    // Okta's expire shortly after issue.
                    answer = "refresh_token".equals(body.get("grant_type")) ? refresh(body.get("refresh_token"))
                            : mCodes.remove(body.get("code"));
                }
                if (answer == null || !("authorization_code".equals(body.get("grant_type")) || "refresh_token".equals(body.get("grant_type")))) {
                    send(exchange, 400, new JSONObject().put("error", "invalid_grant").toString(), null);
                } else {
                    send(exchange, 200, answer.toString(), null);
                }
            } else {
                send(exchange, 404, new JSONObject().put("error", "not_found").toString(), null);
            }
        } catch (JSONException | GeneralSecurityException e) {
            send(exchange, 500, "{}", null);
        }
    }

    private synchronized void authorize(HttpExchange exchange, Map<String, String> query)
            throws IOException, JSONException, GeneralSecurityException {
        String redirect = query.get("redirect_uri");
        String state = query.get("state");
        String responseType = query.getOrDefault("response_type", "code");
        String uid = mSignedIn == null ? null : mUsers.get(mSignedIn);
        // Okta would show its sign-in page when there is no session and rejects redirect URIs not
        // registered for the client. This stub redirects at once with access_denied, always on the
        // fragment even for the code flow, and accepts any redirect_uri.
        if (uid == null || !mClientId.equals(query.get("client_id"))) {
            send(exchange, 302, "", redirect + "#error=access_denied&state=" + state);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String accessToken = sign(new JSONObject().put("iss", issuer()).put("aud", mAudience).put("sub", mSignedIn)
                .put("uid", uid).put("cid", mClientId).put("iat", now).put("exp", now + 3600)
                .put("scp", new JSONArray().put("openid")));
        JSONObject idClaims = new JSONObject().put("iss", issuer()).put("aud", mClientId).put("sub", uid)
                .put("preferred_username", mSignedIn).put("iat", now).put("exp", now + 3600);
        // Okta requires a nonce when the implicit flow returns an ID token from the authorize
        // endpoint. Here the nonce is optional.
        if (query.containsKey("nonce")) idClaims.put("nonce", query.get("nonce"));
        String idToken = sign(idClaims);
        // The requested scope is ignored, so tokens always carry only openid. A refresh token is
        // issued even without offline_access, which Okta requires before it issues one.
        if (responseType.contains("code")) {
            String code = UUID.randomUUID().toString();
            String refreshToken = UUID.randomUUID().toString();
            mRefreshTokens.put(refreshToken, mSignedIn);
            mCodes.put(code, new JSONObject().put("access_token", accessToken).put("id_token", idToken)
                    .put("token_type", "Bearer").put("expires_in", 3600).put("scope", "openid")
                    .put("refresh_token", refreshToken));
            send(exchange, 302, "", redirect + "?code=" + code + "&state=" + state);
        } else {
            send(exchange, 302, "", redirect + "#access_token=" + accessToken + "&id_token=" + idToken
                    + "&token_type=Bearer&expires_in=3600&scope=openid&state=" + state);
        }
    }

    /** refresh token -> username; each refresh token is good for one exchange (rotated) */
    private final Map<String, String> mRefreshTokens = new LinkedHashMap<>();

    /** New tokens for the user a refresh token was issued to, with a new refresh token; null if unknown. */
    private JSONObject refresh(String refreshToken) throws JSONException, GeneralSecurityException {
        String username = refreshToken == null ? null : mRefreshTokens.remove(refreshToken);
        String uid = username == null ? null : mUsers.get(username);
        if (uid == null) return null;
        long now = System.currentTimeMillis() / 1000;
        String next = UUID.randomUUID().toString();
        mRefreshTokens.put(next, username);
        return new JSONObject()
                .put("access_token", sign(new JSONObject().put("iss", issuer()).put("aud", mAudience).put("sub", username)
                        .put("uid", uid).put("cid", mClientId).put("iat", now).put("exp", now + 3600)))
                .put("id_token", sign(new JSONObject().put("iss", issuer()).put("aud", mClientId).put("sub", uid)
                        .put("preferred_username", username).put("iat", now).put("exp", now + 3600)))
                .put("token_type", "Bearer").put("expires_in", 3600).put("scope", "openid").put("refresh_token", next);
    }

    private JSONObject keys() throws JSONException {
        RSAPublicKey key = (RSAPublicKey) mKeys.getPublic();
        return new JSONObject().put("keys", new JSONArray().put(new JSONObject().put("kty", "RSA").put("alg", "RS256")
                .put("use", "sig").put("kid", KEY_ID).put("n", b64(unsigned(key.getModulus())))
                .put("e", b64(unsigned(key.getPublicExponent())))));
    }

    private String sign(JSONObject claims) throws JSONException, GeneralSecurityException {
        String header = b64(new JSONObject().put("alg", "RS256").put("kid", KEY_ID).put("typ", "JWT").toString()
                .getBytes(StandardCharsets.UTF_8));
        String payload = b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(mKeys.getPrivate());
        signature.update((header + "." + payload).getBytes(StandardCharsets.US_ASCII));
        return header + "." + payload + "." + b64(signature.sign());
    }

    /** The claims of a token this provider signed (and that has not expired), else null. */
    public JSONObject verify(String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) return null;
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(mKeys.getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) return null;
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims.optLong("exp") * 1000 < System.currentTimeMillis() ? null : claims;
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        return bytes;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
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

    private static void send(HttpExchange exchange, int code, String body, String location) throws IOException {
        if (location != null) exchange.getResponseHeaders().add("Location", location);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** For building authorize URLs in the same form the app does. */
    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
