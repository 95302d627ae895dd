/*
 * Runs one HTTP exchange as a Runnable: run() stamps a start time, calls runRequest(), then passes
 * its success flag to the subclass's onFinish. Subclasses supply uri() and override hooks that
 * runRequest calls in a fixed order: onWrite for the body, onConfigureConnection and onSendHeaders
 * before sending, and onResponseCode as soon as the status arrives. After that it calls
 * onReceiveHeaders and onRead for a 2xx or 302 status, or onInvalidErrorCode for any other status.
 * Status code, message, error body, elapsed time and an HttpError are kept in fields that the
 * getters read after the run. A 302 is followed once, by storing its Location in mUriRedirect and
 * recursing.
 */
package com.selbero.azimov.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.pritelor.core.http.EbHeaders;
import com.pritelor.core.http.SSLPinningRegistry;
import com.pritelor.core.http.UriCompat;
import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import okhttp3.Cache;
import okhttp3.CertificatePinner;

import okio.BufferedSource;
import okio.Okio;

@Deprecated
public abstract class HttpRequest implements Runnable {
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_LEN = "Content-Length";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    protected static final String TWO_HYPHENS = "--";
    protected static final String BOUNDARY = "**********";
    protected static final String LINE_END = "\r\n";
    private static final String TAG = "HttpRequest";
    public static final int ERROR_TIME_OUT = 0;
    public static final int ERROR_MALFORMED_URL = 1;
    public static final int ERROR_IO_EXCEPTION = 2;
    public static final int ERROR_UNKNOWN = 3;
    public static final int ERROR_RESPONSE_CODE = 4;
    public static final int ERROR_CODE_INVALID = -1;
    public static final int ERROR_SSL = 5;

    /**
     * Pairs one of the ERROR_ constants with a status; runRequest stores the real HTTP status when
     * a response arrives and -1 on each exception path. equals and hashCode both use the two
     * fields, so equal pairs work as the same map key.
     */
    public static class HttpError {
        public HttpError(int type, int error_code) {
            this.type = type;
            this.errorCode = error_code;
        }

        public int type;
        public int errorCode;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HttpError httpError = (HttpError) o;

            if (type != httpError.type) return false;
            return errorCode == httpError.errorCode;
        }

        @Override
        public int hashCode() {
            int result = type;
            // Example: type 4 with code 404 hashes to 31 * 4 + 404 = 528.
            result = 31 * result + errorCode;
            return result;
        }
    }


    /**
     * The two timeout setters clamp to this floor, so a request for 5000 ms becomes 20000 ms.
     */
    private static final int MIN_TIME_OUT_TIME = 20000; // minimum wait to establish connection.

    private int mHttpTimeoutMilli = MIN_TIME_OUT_TIME; // time out millisecond for creating connection.
    private int mHttpReadTimeoutMilli = MIN_TIME_OUT_TIME; // read timeout millisecond.

    /**
     * Set from a 302 Location header; once non-null, runRequest uses it instead of uri() and
     * follows no further 302.
     */
    protected String mUriRedirect;

    /**
     * Built with an empty certificate pinner and a cache from the Controller context; each
     * connection gets its builder() and cache, so changes must be made before run().
     */
    protected EbOkHttp.Builder clientBuilder;
    /**
     * Looked up per host to upgrade plain http to https when a pin exists for that host.
     */
    private final SSLPinningRegistry mSSLPinningRegistry;

    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String LAST_MODIFIED = "Last-Modified";

    protected String mPid = "";
    /**
     * Set by run(); together with mTimeElapsed and the error message it drives running().
     */
    private Date since;
    /**
     * Recorded only when runRequest reaches the end of response handling or onResponseCode
     * accepts; exception paths leave it null.
     */
    private Long mTimeElapsed;
    private Integer mErrorCode;
    private String mErrorMessage;
    private String mErrorResponse;

    protected final AppInfoProvider mAppInfoProvider;
    protected final EbHeaders mEbHeaders;

    public HttpError getError() {
        return mError;
    }

    private HttpError mError;

    public HttpRequest(final String pid, final AppInfoProvider appInfoProvider, final SSLPinningRegistry sslPinningRegistry) {
        mPid = pid;
        this.clientBuilder = new EbOkHttp.Builder()
                .certificatePinner(new CertificatePinner.Builder())
                .cache(Controller.getContext());
        // The provider is assigned inside the EbHeaders argument, so mAppInfoProvider and
        // mEbHeaders use the same instance.
        mEbHeaders = new EbHeaders(mAppInfoProvider = appInfoProvider);
        mSSLPinningRegistry = sslPinningRegistry;
    }

    public HttpRequest() {
        // Without a Controller context the pid falls back to an empty string instead of
        // Model.getPid().
        this(Controller.getContext() == null ? "" : Model.getPid(), Product.getInstance().getAppComponent(AppInfoProvider.class), Product.getInstance().getAppComponent(SSLPinningRegistry.class));
    }

    public String uid() {
        return uri();
    }

    public abstract String uri();

    public final boolean running() {
        // True only after run() stamps since and before either a non-null status message is stored
        // or an elapsed time is recorded.
        return since != null && mTimeElapsed == null && getErrorMessage() == null;
    }

    public final String time() {
        return mTimeElapsed == null ? "" : mTimeElapsed.toString();
    }

    public final int getResponseCode() {
        // Gives 0 before any status is stored, which isResponseCodeValid rejects, so failed() is
        // true until a response arrives.
        return mErrorCode == null ? 0 : mErrorCode;
    }

    protected final void setResponseCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public final String getErrorMessage() {
        return mErrorMessage;
    }

    protected final void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public final String errorResponse() {
        return (mErrorResponse == null ? "" : mErrorResponse);
    }

    /**
     * Reads the whole error stream as UTF-8 into mErrorResponse; with no connection or no error
     * stream the field keeps its value, and read failures are only logged.
     */
    protected final void saveErrorResponse(HttpURLConnection connection) {
        if (connection != null) {
            InputStream collector_stream = connection.getErrorStream();
            if (collector_stream != null) {
                try (BufferedSource source = Okio.buffer(Okio.source(collector_stream))) {
                    mErrorResponse = source.readUtf8();
                } catch (IOException e) {
                    Log.w(TAG, TAG, e);
                }
            }
        }
    }

    protected boolean isResponseCodeValid() {
        final int responseCode = getResponseCode();
        // Accepts 200 to 299 plus 302; for example 204 is valid, while 301 and 304 are not.
        return (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) || responseCode == HttpURLConnection.HTTP_MOVED_TEMP;
    }

    public boolean failed() {
        return !isResponseCodeValid();
    }

    // called from run() with true if the request was successful, and false otherwise.
    protected abstract void onFinish(boolean connected);

    // if an error response code is returned (not 2xx or HTTP_MOVED_TEMP) then this function is called
    protected void onInvalidErrorCode(HttpURLConnection conn) {

    }

    protected Bitmap image() {
        return null;
    }

    /**
     * Used only when onWrite returns a body, or to select DELETE when no body is sent.
     */
    public String writeMethod() {
        return HttpMethod.POST.name();
    }

    public enum HttpMethod {
        PUT,
        GET,
        POST,
        DELETE,
        HEAD,
        TRACE,
        CONNECT,
        OPTIONS
    }

    @SuppressWarnings("resource")
    protected boolean runRequest() {
        // Becomes true only via onResponseCode or after onReceiveHeaders accepts a valid response;
        // every other path returns false.
        boolean success = false;
        HttpURLConnection conn = null;
        String safeUri = "<unknown>";

        try {
            // A stored redirect target wins over uri().
            String uri = mUriRedirect != null ? mUriRedirect : uri();

            if (TextUtils.isEmpty(uri)) {
                Log.e(TAG, "Request is missing a URL");
            } else {
                // Spaces are percent-encoded and newlines removed before parsing, so "a b\n"
                // becomes "a%20b".
                Uri requestUri = Uri.parse(
                        uri.replaceAll(" ", "%20")
                                .replaceAll("\n", "")
                );

                final String host = requestUri.getHost();
                final String scheme = requestUri.getScheme();
                if (Util.hasValue(host)) {
                    // Hosts with a pin are forced onto https even when the URI asks for http; URIs
                    // without a host are left as they are.
                    if ("http".equals(scheme) && mSSLPinningRegistry.findMatchingPin(host) != null) {
                        requestUri = requestUri.buildUpon().scheme("https").build();
                    }
                }
                final OkHttpURLConnectionCompat okHttpConn;
                URL url;
                // Only this sanitized form appears in the log messages below.
                safeUri = UriCompat.toSafeString(requestUri);
                long start = System.currentTimeMillis();
                int responseCode;

                final Object message_post = onWrite();
                // An empty String from onWrite ends the call at once with true; no connection is
                // made and no elapsed time is recorded.
                if (message_post != null && message_post.equals("")) {
                    return true;
                }

                // Installs a new process-wide default CookieManager with ACCEPT_ALL on every call,
                // replacing whatever handler was set before.
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

                final Cache cache = clientBuilder.getCacheToCloseLater();
                url = new URL(requestUri.toString());
                conn = okHttpConn = new OkHttpURLConnectionCompat(url, clientBuilder.builder(), cache);

                // Timeouts and redirect policy are applied before headers, and onSendHeaders'
                // return value is ignored.
                onConfigureConnection(okHttpConn);

                onSendHeaders(okHttpConn);

                // DELETE is selected here so it applies even without a body; with a body,
                // writeMethod() is applied again below.
                if (HttpMethod.DELETE.name().equals(writeMethod()))
                    okHttpConn.setRequestMethod(HttpMethod.DELETE.name());

                byte[] body_bytes = null;
                if (message_post != null) {
                    okHttpConn.setRequestMethod(writeMethod());
                    okHttpConn.setDoOutput(true);

                    // A String body is encoded with the platform charset and written after the
                    // branches; a Map becomes multipart; a File is streamed; any other non-null
                    // type turns on output but writes nothing.
                    if (message_post instanceof String) {
                        body_bytes = ((String) message_post).getBytes();
                    } else if (message_post instanceof Map) {
                        okHttpConn.setRequestProperty(CONTENT_TYPE, "multipart/form-data; charset=UTF-8; boundary=" + BOUNDARY);

                        // Layout: an opening "--" plus boundary, then each part starts with CRLF
                        // and ends with "--" plus boundary, so the "--" and CRLF written after the
                        // loop close the body.
                        DataOutputStream dataOutputStream = new DataOutputStream(okHttpConn.getOutputStream());

                        Map<String, Object> message_map = (Map<String, Object>) message_post;
                        dataOutputStream.writeBytes(TWO_HYPHENS);
                        dataOutputStream.writeBytes(BOUNDARY);
                        // Entries whose value is neither a Bitmap nor a String are skipped without
                        // writing anything.
                        for (Object k : message_map.keySet()) {
                            String key = k.toString();

                            Object v = message_map.get(key);
                            if (v instanceof Bitmap) {
                                byte[] bytes = getBitmapMultipartBytes(key, (Bitmap) v);
                                dataOutputStream.write(bytes);
                            } else if (v instanceof String) {
                                byte[] bytes = getStringMultipartBytes(key, (String) v);
                                dataOutputStream.write(bytes);
                            }
                        }
                        dataOutputStream.writeBytes(TWO_HYPHENS);
                        dataOutputStream.writeBytes(LINE_END);

                        dataOutputStream.flush();
                        dataOutputStream.close();
                    } else if (message_post instanceof File) {
                        try (FileInputStream fileInputStream = SentryFileInputStream.Factory.create(new FileInputStream((File) message_post), (File) message_post)) {

                            // The file is copied in chunks of 512000 bytes, flushing after each,
                            // until read returns no more data.
                            int bufferSize = 512000;
                            byte[] buf = new byte[bufferSize];
                            int len;
                            while ((len = fileInputStream.read(buf, 0, bufferSize)) > 0) {
                                okHttpConn.getOutputStream().write(buf, 0, len);
                                okHttpConn.getOutputStream().flush();
                            }
                        }
                    }

                    if (body_bytes != null) {
                        okHttpConn.getOutputStream().write(body_bytes);
                    }
                }

                // The body, if any, is fully written before the connection is opened.
                okHttpConn.connect();

                responseCode = okHttpConn.getResponseCode();
                setResponseCode(responseCode);

                // The status text is stored even on success, so getErrorMessage can hold text such
                // as "OK"; an empty message falls back to getResponseErrorMessage.
                String message = okHttpConn.getResponseMessage();
                if (!message.isEmpty()) {
                    setErrorMessage(message);
                } else {
                    setErrorMessage(okHttpConn.getResponseErrorMessage());
                }

                // Clears any error body left from an earlier attempt, such as before a redirect,
                // so readString reads the live stream unless saveErrorResponse refills it.
                mErrorResponse = null;

                // Records the status even on success, so getError() is never null after a response
                // arrives.
                mError = new HttpError(ERROR_RESPONSE_CODE, responseCode);

                // A true result counts as success and skips redirect handling, error-body capture,
                // onReceiveHeaders and onRead.
                if (onResponseCode(responseCode, okHttpConn)) {
                    success = true;
                    mTimeElapsed = System.currentTimeMillis() - start;
                    return true;
                }

                // support HTTP_MOVED_TEMP (302)

                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && mUriRedirect == null) {

                    // Only the first 302 is followed; if a redirect was already taken or Location
                    // is empty, the 302 falls through and is treated as a valid response.
                    String new_location = okHttpConn.getHeaderField("Location");

                    if (Util.hasValue(new_location)) {
                        mUriRedirect = new_location;
                        // The current connection is closed before recursing, and the recursive
                        // result becomes this call's result; finally disconnects it again.
                        conn.disconnect();
                        return runRequest();
                    }
                }

                // For a response with an error stream the body is saved here, and readString then
                // returns it instead of reading the input stream.
                saveErrorResponse(okHttpConn);

                if (isResponseCodeValid()) {
                    // onReceiveHeaders returning false makes a valid status fail without calling
                    // onRead.
                    if (onReceiveHeaders(okHttpConn)) {
                        onRead(okHttpConn);
                        success = true;
                    }
                } else {
                    onInvalidErrorCode(okHttpConn);
                    Log.w(TAG, "Accessing " + safeUri + ": HTTP Error " + getResponseCode() + " - " + getErrorMessage() + " - " + (mErrorResponse != null ? mErrorResponse : ""));
                }

                mTimeElapsed = System.currentTimeMillis() - start;

            }
        } catch (MalformedURLException me) {
            mError = new HttpError(ERROR_MALFORMED_URL, -1);
            Log.w(TAG, "msg: malformed URL: " + safeUri, me);
            setErrorMessage("Connection timed out");
        } catch (SocketTimeoutException ste) {
            mError = new HttpError(ERROR_TIME_OUT, -1);
            Log.w(TAG, "msg: timed out runRequest(" + safeUri + ") threw: " + ste);
            setErrorMessage("Connection timed out");
        } catch (SSLException se) {
            mError = new HttpError(ERROR_SSL, -1);
            Log.w(TAG, "Error runRequest(" + safeUri + ") threw: " + se);
            setErrorMessage(se.getMessage());
        } catch (IOException ioe) {
            // After an I/O failure the status is read again from the connection and the error body
            // comes from the error stream or the exception message; onRead then runs if either
            // exists, so subclasses can parse error payloads through readString.
            mError = new HttpError(ERROR_IO_EXCEPTION, -1);
            Log.w(TAG, "msg: error runRequest(" + safeUri + ") threw: " + ioe);
            if (conn != null) {
                try {
                    setResponseCode(conn.getResponseCode());
                } catch (IOException e) {
                    Log.w(TAG, "runRequest", ioe);
                }
            }
            if (conn != null && conn.getErrorStream() != null) {
                saveErrorResponse(conn);
            } else {
                mErrorResponse = ioe.getMessage();
            }
            if (getResponseCode() != 0 || !TextUtils.isEmpty(errorResponse())) {
                try {
                    onRead(conn);
                } catch (IOException e) {
                    Log.w(TAG, "runRequest", e);
                }
            }
        } catch (Throwable e) {
            // Catches everything else, such as runtime exceptions thrown by the hooks; a fallback
            // message is used when none was set and no connection exists.
            mError = new HttpError(ERROR_UNKNOWN, -1);
            Log.w(TAG, "msg: runRequest(" + safeUri + ") threw: " + e);
            setErrorMessage(e.getMessage());
            if (conn == null && getErrorMessage() == null) {
                setErrorMessage("Connection timed out");
            }
        } finally {
            // Runs on every path, including after a redirect recursion and after the early
            // returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return success;
    }

    protected byte[] getBitmapMultipartBytes(String key, Bitmap v) throws IOException { // 'key' is param key, 'v' is data
        // Each image part gets a filename of the key plus ".jpg" and carries no Content-Type line
        // of its own.
        String sContentDisposition = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + ".jpg\"";

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(LINE_END.getBytes()); // 2
        outputStream.write(sContentDisposition.getBytes());

        outputStream.write(LINE_END.getBytes()); // 2
        outputStream.write(LINE_END.getBytes()); // 2

        // The JPEG at quality 100 goes between the blank line and the closing boundary, in the
        // same buffer as the part headers.
        v.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        outputStream.write(LINE_END.getBytes()); // 2
        outputStream.write(TWO_HYPHENS.getBytes()); // 2
        outputStream.write(BOUNDARY.getBytes()); // 10

        return outputStream.toByteArray();
    }

    protected byte[] getStringMultipartBytes(String key, String v) throws UnsupportedEncodingException {
        // Unlike a plain String body, multipart string values are encoded as UTF-8.
        String formKey = "Content-Disposition: form-data; name=" + "\"" + key + "\";";

        String data = LINE_END + formKey + LINE_END + LINE_END + v + LINE_END + TWO_HYPHENS + BOUNDARY;
        return data.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns the saved error body when one exists; otherwise reads the input stream, gunzipping
     * when Content-Encoding is exactly "gzip", and returns null if there is no stream.
     */
    protected String readString(HttpURLConnection conn) throws IOException {

        String error_response_string = errorResponse();
        if (TextUtils.isEmpty(error_response_string)) {
            String message = null;
            InputStream inputStream = conn.getInputStream();

            if (inputStream == null) {
                return message;
            }

            if (TextUtils.equals(conn.getHeaderField(CONTENT_ENCODING), "gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }

            try (final BufferedSource source = Okio.buffer(Okio.source(inputStream))) {
                message = source.readUtf8();
            }
            return message;
        } else {
            return error_response_string;
        }
    }

    @Override
    public final void run() {

        // since marks the start for running(); onFinish gets runRequest's result whatever path it
        // took.
        since = new Date();
        boolean connected = runRequest();
        onFinish(connected);
    }

    public HttpRequest setHttpTimeoutMilli(int httpTimeoutMilli) {
        // Returns this for chaining; the value must be set before run(), because
        // onConfigureConnection reads it when the connection is built.
        this.mHttpTimeoutMilli = httpTimeoutMilli < MIN_TIME_OUT_TIME ? MIN_TIME_OUT_TIME : httpTimeoutMilli;
        return this;
    }

    public HttpRequest setHttpReadTimeoutMilli(int httpTimeoutMilli) {
        this.mHttpReadTimeoutMilli = httpTimeoutMilli < MIN_TIME_OUT_TIME ? MIN_TIME_OUT_TIME : httpTimeoutMilli;
        return this;
    }

    protected void onConfigureConnection(HttpURLConnection conn) {
        // Connect and read timeouts come from the two clamped fields.
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(mHttpTimeoutMilli);
        conn.setReadTimeout(mHttpReadTimeoutMilli);
    }

    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        this.setEventbaseHeaders(conn);

        // Set after the app headers, so this Accept value replaces any Accept from the EbHeaders
        // map.
        conn.setRequestProperty(ACCEPT, "*/*");

        return false;
    }

    public final void setEventbaseHeaders(HttpURLConnection conn) {
        final String host = conn.getURL().getHost();
        // App headers go only to the two listed domains and their subdomains, and the map is built
        // fresh on each call from mAppInfoProvider.
        if (Util.hasValue(host) && (isDomainOrSubdomain(host, "pritelor.com") || isDomainOrSubdomain(host, "evba.ca"))) {
            final Map<String, String> headermap = new EbHeaders(mAppInfoProvider).get();
            for (Map.Entry<String, String> header : headermap.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    private static boolean isDomainOrSubdomain(String host, String domain) {
        // The check ignores case and one trailing dot. "API.EventBase.com." matches
        // "pritelor.com", but "notevba.ca" does not match "evba.ca".
        String h = host.toLowerCase(Locale.ROOT);
        if (h.endsWith(".")) {
            h = h.substring(0, h.length() - 1);
        }
        return h.equals(domain) || h.endsWith("." + domain);
    }

    @Deprecated
    protected void set_basic_auth(HttpURLConnection conn, String user, String pass) throws IOException {
        // Encodes "user:pass" with the platform charset as Base64 without line wrapping.
        conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP));
    }

    /**
     * Default declines, so the normal redirect, validity and onRead handling runs.
     */
    protected boolean onResponseCode(final int responseCode, HttpURLConnection conn) throws IOException {
        return false;
    }

    /**
     * Returning null sends no body; returning an empty String skips the request and reports
     * success.
     */
    protected Object onWrite() throws IOException {
        return null;
    }

    /**
     * Called only for 2xx or 302 statuses; the default accepts so onRead runs.
     */
    protected boolean onReceiveHeaders(HttpURLConnection connection) throws IOException {
        return true;
    }

    /**
     * Called for accepted responses and from the I/O failure path, where readString returns the
     * saved error body.
     */
    protected void onRead(HttpURLConnection connection) throws IOException {
    }

    protected void onPost(HttpURLConnection connection) throws IOException {
    }
}
