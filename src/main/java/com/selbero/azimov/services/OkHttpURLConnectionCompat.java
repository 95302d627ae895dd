/*
 * Wraps an OkHttp call in the HttpURLConnection API so that the request is made only once and its
 * answer stays in memory. Anything written to the output stream is buffered until connect, which
 * builds the OkHttp request from the set request properties, the default cookie handler's headers
 * and that buffer, runs the call synchronously and keeps the code, message, headers and whole
 * body. Every getter goes through connect, so the first one to be called sends the request and
 * later ones reuse the stored answer or rethrow the stored failure.
 */
package com.selbero.azimov.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An {@link HttpURLConnection} made by an OkHttp client (the app's pinning, cache and
 * interceptors), for the legacy requests written against HttpURLConnection. The body written is
 * sent on {@link #connect()}; the answer is read in whole then. The process's default
 * {@link CookieHandler} keeps the cookies, as for a platform connection; {@link #disconnect()}
 * closes the client's disk cache.
 */
public class OkHttpURLConnectionCompat extends HttpURLConnection {

    /**
     * This connection's timeouts and redirect flag are set on this builder at connect, just before
     * the client is built.
     */
    private final OkHttpClient.Builder mClientBuilder;
    private final Cache mCache;
    private ByteArrayOutputStream mBody;
    private Response mResponse;
    private byte[] mResponseBody;
    /**
     * Remembered so that later calls to connect, made by the getters, rethrow the first failure
     * instead of sending the request again.
     */
    private IOException mFailure;

    public OkHttpURLConnectionCompat(URL url, OkHttpClient.Builder clientBuilder, Cache cache) {
        super(url);
        mClientBuilder = clientBuilder;
        mCache = cache;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // The body is sent at connect, so anything written after that could never reach the
        // server.
        if (connected) {
            throw new IllegalStateException("Already connected");
        }
        // Repeated calls hand back the same buffer, so separate writes add up into one body.
        if (mBody == null) {
            mBody = new ByteArrayOutputStream();
        }
        return mBody;
    }

    @Override
    public void connect() throws IOException {
        // Once connected this does nothing, or rethrows the stored failure when the call failed.
        if (connected) {
            if (mFailure != null) {
                throw mFailure;
            }
            return;
        }
        Request.Builder request = new Request.Builder().url(url);
        Map<String, List<String>> properties = getRequestProperties();
        for (Map.Entry<String, List<String>> property : properties.entrySet()) {
            for (String value : property.getValue()) {
                request.addHeader(property.getKey(), value);
            }
        }
        // Cookie headers from the handler are added after the caller's own headers; with no
        // default handler no cookies are sent or stored.
        CookieHandler cookies = CookieHandler.getDefault();
        if (cookies != null) {
            for (Map.Entry<String, List<String>> cookie : cookies.get(toUri(), properties).entrySet()) {
                for (String value : cookie.getValue()) {
                    request.addHeader(cookie.getKey(), value);
                }
            }
        }
        RequestBody body = null;
        // A GET with a written body is sent as POST, since the body would otherwise be dropped.
        if (mBody != null && "GET".equals(method)) {
            method = "POST";
        }
        // OkHttp rejects POST and PUT without a body, so an empty one is given when nothing was
        // written; another method such as DELETE with nothing written gets no body.
        if (mBody != null || "POST".equals(method) || "PUT".equals(method)) {
            String contentType = getRequestProperty("Content-Type");
            body = RequestBody.create(mBody == null ? new byte[0] : mBody.toByteArray(),
                    contentType == null ? null : MediaType.parse(contentType));
        }
        request.method(method, body);

        OkHttpClient client = mClientBuilder
                .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .followRedirects(getInstanceFollowRedirects())
                .build();
        // Set before the call, so a failed call leaves the connection connected with mFailure set,
        // and no later call retries it.
        connected = true;
        // The response is closed when this block ends, so the body must be read in full here;
        // afterwards only its code, message and headers are used.
        try (Response response = client.newCall(request.build()).execute()) {
            mResponse = response;
            mResponseBody = response.body() == null ? new byte[0] : response.body().bytes();
        } catch (IOException e) {
            mFailure = e;
            throw e;
        }
        // Reached only when the call succeeded, since a failure is rethrown above.
        responseCode = mResponse.code();
        responseMessage = mResponse.message();
        if (cookies != null) {
            // The answer's headers go to the cookie handler under the request's URI so that
            // Set-Cookie values are kept for later requests.
            cookies.put(toUri(), mResponse.headers().toMultimap());
        }
    }

    /**
     * A URL that is not a valid URI becomes an IOException, the one exception type connect's
     * callers handle.
     */
    private URI toUri() throws IOException {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return responseCode;
    }

    @Override
    public String getResponseMessage() throws IOException {
        connect();
        return responseMessage;
    }

    /**
     * The error answer's text, for a failed answer that has no reason phrase (HTTP/2); "" otherwise.
     */
    public String getResponseErrorMessage() throws IOException {
        connect();
        // The body is decoded with the platform's default charset; for a code below 400 nothing is
        // read and "" is given.
        return responseCode >= HTTP_BAD_REQUEST ? new String(mResponseBody) : "";
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        // 404 and 410 raise FileNotFoundException, any other code from 400 up, such as 500, a
        // plain IOException with the code and URL.
        if (responseCode == HTTP_NOT_FOUND || responseCode == HTTP_GONE) {
            throw new FileNotFoundException(url.toString());
        }
        if (responseCode >= HTTP_BAD_REQUEST) {
            throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
        }
        return new ByteArrayInputStream(mResponseBody);
    }

    @Override
    public InputStream getErrorStream() {
        // Does not connect: it gives null before a successful connect, for a code below 400 or for
        // an empty error body.
        if (mResponse == null || responseCode < HTTP_BAD_REQUEST || mResponseBody.length == 0) {
            return null;
        }
        return new ByteArrayInputStream(mResponseBody);
    }

    @Override
    public String getHeaderField(String name) {
        try {
            // Header getters swallow connect failures, giving null here and an empty map in
            // getHeaderFields.
            connect();
        } catch (IOException e) {
            return null;
        }
        return mResponse.header(name);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            connect();
        } catch (IOException e) {
            return Collections.emptyMap();
        }
        return mResponse.headers().toMultimap();
    }

    @Override
    public void disconnect() {
        // Nothing to close when no cache was given.
        if (mCache != null) {
            try {
                mCache.close();
            } catch (IOException e) {
                // The cache is only closed to free its files; nothing else depends on it.
            }
        }
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
