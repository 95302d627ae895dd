package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.core.http.UriCompat;
import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.listeners.BooleanRunnableInt;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest implements Runnable, Callback {

    private static final String TAG = "ApiRequest";

    /**
     * A single client is shared by every request. It is created lazily in getClient without
     * synchronization, so two threads racing there may each build one.
     */
    protected static OkHttpClient HTTP_CLIENT;

    protected final Context context;
    protected final Uri uri;
    protected final AppInfoProvider appInfoProvider;
    protected final Request.Builder requestBuilder;

    protected boolean withEventCode = false;
    protected boolean responseAsJson = false;
    protected String method = "POST";

    private String contentType = null;
    protected OnStringListener onStringListener = null;
    private File file = null;

    private String postString = null;
    private String version;
    private String versionPrefKey;
    private String lastSuccessfulTimestampPrefKey;
    private String versionJsonKey = "version";
    private String rootObjectKey;
    private BooleanRunnableInt responseCodeHandler;

    private RequestBody requestBody = null;
    private JSONObject requestAsJsonObject = null;

    private Map<String, Object> valueMap = new HashMap<>();

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_PNG = "image/png";
    private static final String CONTENT_TYPE_FORM_URL_ENCODED = "application/x-www-form-urlencoded";

    protected ApiRequest(@NonNull Context context,
                         @NonNull String url,
                         @NonNull AppInfoProvider appInfoProvider) {
        super();
        this.requestBuilder = new Request.Builder();
        this.context = context;
        this.uri = Uri.parse(url);
        this.appInfoProvider = appInfoProvider;
    }

    @NonNull
    public static ApiRequest with(@NonNull Context context, @NonNull String url) {
        return new ApiRequest(context, url,
                Product.getInstance().getAppComponent(AppInfoProvider.class)
        );
    }

    @NonNull
    public ApiRequest withRequestAsPng() {
        contentType = CONTENT_TYPE_PNG;
        return this;
    }

    @NonNull
    public ApiRequest withVersion(@Nullable String version) {
        this.version = version;
        return this;
    }

    @NonNull
    public ApiRequest withVersionPrefKey(@Nullable String key) {
        versionPrefKey = key;
        // The stored version is read immediately, so this call replaces any value set earlier with
        // withVersion, and a later withVersion call replaces it in turn.
        version = Prefs.getInstance().get(key, null);
        return this;
    }

    @NonNull
    public ApiRequest withLastSuccessfulTimestampPrefKey(@Nullable String key) {
        lastSuccessfulTimestampPrefKey = key;
        return this;
    }

    @NonNull
    public ApiRequest withVersionJSONKey(@Nullable String versionJSONKey) {
        this.versionJsonKey = versionJSONKey;
        return this;
    }

    @NonNull
    @CallSuper
    public ApiRequest withValues(@Nullable Map<String, Object> values) {
        // This keeps a content type that was already chosen; form encoding applies only when none
        // has been set yet.
        if (contentType == null) {
            contentType = CONTENT_TYPE_FORM_URL_ENCODED;
        }
        // The given map is kept as is, not copied, and getValues later adds the version and pid
        // entries into it.
        valueMap = (values != null) ? values : new HashMap<>();
        return this;
    }

    @NonNull
    public ApiRequest withPostString(@Nullable String string) {
        this.postString = string;
        return this;
    }

    @NonNull
    public ApiRequest asGet() {
        method = "GET";
        return this;
    }

    @NonNull
    public ApiRequest asDelete() {
        method = "DELETE";
        return this;
    }

    @NonNull
    public ApiRequest asPut() {
        method = "PUT";
        return this;
    }

    @NonNull
    public ApiRequest withPid() {
        withEventCode = true;
        return this;
    }

    @NonNull
    public ApiRequest isUrlFormEncoded() {
        contentType = CONTENT_TYPE_FORM_URL_ENCODED;
        return this;
    }

    @NonNull
    public ApiRequest withRequestAsJSON() {
        contentType = CONTENT_TYPE_JSON;
        return this;
    }

    /**
     * @param key in case for key/value data
     *            Mandatory for key/value response data in case the we want to load a JSONArray
     *            so {@link JsonArrayRequestListener#onJsonArrayReady(boolean, ApiRequest, JSONArray)}
     *            will give us an JSONArray if successful
     * @return
     */
    @NonNull
    public ApiRequest withRootObjectKey(@NonNull String key) {
        this.rootObjectKey = key;
        return this;
    }

    /**
     * Enables basic auth for the current request with the provided username/password credentials
     *
     * @param user     of the request
     * @param password of the request
     * @return
     */
    @NonNull
    public ApiRequest withBasicAuth(@NonNull String user, @NonNull String password) {
        // Credentials are joined as user:password and base64-encoded with NO_WRAP, since a line
        // break would corrupt the header value. For example, "a" and "b" give "Basic YTpi".
        String base64 = Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
        requestBuilder.addHeader("Authorization", "Basic " + base64);
        return this;
    }

    @NonNull
    public ApiRequest withHeader(@NonNull String key, @NonNull String value) {
        requestBuilder.addHeader(key, value);
        return this;
    }

    @NonNull
    public ApiRequest withJSONObject(@NonNull JSONObject jsonObject) {
        this.requestAsJsonObject = jsonObject;
        contentType = CONTENT_TYPE_JSON;
        return this;
    }

    @NonNull
    public ApiRequest withJSONArray(@NonNull JSONArray jsonArray) {
        // A body built here comes first in getRequestBody, so content type, values, file and post
        // string are all ignored.
        requestBody = RequestBody.create(jsonArray.toString(), EbOkHttp.JSON);
        return this;
    }

    @NonNull
    public ApiRequest withFile(@NonNull File file) {
        this.file = file;
        return this;
    }

    @NonNull
    public ApiRequest withOnResponseCode(@NonNull BooleanRunnableInt handler) {
        this.responseCodeHandler = handler;
        return this;
    }

    @NonNull
    public ApiRequest withStringListener(@NonNull OnStringListener listener) {
        this.onStringListener = listener;
        return this;
    }

    /**
     * Sets the listener and builds a string listener only to encode the response to json object
     *
     * @param listener
     * @return
     */
    @NonNull
    public ApiRequest withJsonObjectListener(@NonNull JsonObjectRequestListener listener) {
        responseAsJson = true;
        // Success is downgraded to false when the body is not a JSON object. An empty body passes
        // the transport result through with a null object.
        onStringListener = (isSuccessful, response, httpWasExecuted) -> {

            JSONObject rootJsonObject = null;

            if (Util.hasValue(response)) {
                try {
                    rootJsonObject = new JSONObject(response);

                    // A missing root key is not an error; the whole response object is passed on
                    // instead.
                    if (Util.hasValue(rootObjectKey) && rootJsonObject.has(rootObjectKey)) {
                        rootJsonObject = rootJsonObject.getJSONObject(rootObjectKey);
                    }

                    // In case we get successfully the new version value
                    // we setup in the pref file the new version to be used in the next request
                    if (Util.hasValue(versionPrefKey) && rootJsonObject.has(versionJsonKey)) {
                        // The new version is saved only when the response carries one, and the
                        // next withVersionPrefKey request sends it back.
                        try {
                            Prefs.getInstance().put(versionPrefKey, rootJsonObject.getString(versionJsonKey));
                        } catch (JSONException e) {
                            isSuccessful = false;
                            Log.d(TAG, "Error when parsing the new version: " + e.getMessage());
                        }
                    }

                } catch (JSONException e) {
                    isSuccessful = false;
                    Log.d(TAG, "Error when parsing JSON Object: " + e.getMessage() + " Response:" + response);
                }
            }

            listener.onJsonObjectReady(isSuccessful, ApiRequest.this, rootJsonObject);
        };
        return this;
    }

    /**
     * If a {@link JSONArray} is required as result of the request,
     * a listener can be used with this method.
     * Before using this method we recommend setting a root object key with {@link #withRootObjectKey(String)},
     * if the http request response has its data in a sub-Json object.
     * Else the onStringListener will parse as the response as Json Array.
     *
     * @param listener
     * @return
     */
    @NonNull
    public ApiRequest withJsonArrayListener(@NonNull JsonArrayRequestListener listener) {
        responseAsJson = true;
        // With a root key set, the response must be an object holding an array under that key;
        // otherwise it must be a top-level array. Any other shape gives isSuccessful false and a
        // null array.
        onStringListener = (isSuccessful, response, httpExecuted) -> {

            JSONArray responseArray = null;

            if (Util.hasValue(response)) {


                try {
                    if (Util.hasValue(rootObjectKey)) {
                        // Reading the root key of the response and transforming it to
                        // JSONArray
                        responseArray = new JSONObject(response).getJSONArray(rootObjectKey);

                    } else {
                        // not using a root key, so parsing the response to json array
                        responseArray = new JSONArray(response);
                    }
                } catch (JSONException e) {
                    isSuccessful = false;
                    Log.d(TAG, "Error when parsing JSON Array: " + e.getMessage() + " Response:" + response);
                }
            }

            listener.onJsonArrayReady(isSuccessful, ApiRequest.this, responseArray);
        };
        return this;
    }

    /**
     * Creates a new http request. Sub-classes should add all changes to requestBuilder before
     * using this method for details.
     *
     * @return
     * @throws IllegalArgumentException when the HTTP method is not supported
     */
    @NonNull
    @CallSuper
    protected Request buildRequest() {

        // Requests that expect JSON from a listener advertise it with an Accept header.
        if (responseAsJson) {
            requestBuilder.addHeader("Accept", "application/json");
        }

        switch (method) {
            case "POST":
            case "PATCH":
            case "PUT":
            case "DELETE":
                // OkHttp requires a body for these methods, so an empty one is used when nothing
                // was set.
                RequestBody body = getRequestBody();
                if (body == null) {
                    body = RequestBody.create(new byte[0]);
                }

                requestBuilder.method(method, body);
                break;
            case "HEAD":
            case "GET":
                // OkHttp does not allow a body on GET and HEAD; their values go into the query
                // string in uri().
                requestBuilder.method(method, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported HTTP method: " + method);
        }

        Uri url = uri();
        return requestBuilder.url(url.toString()).build();
    }

    @Nullable
    protected RequestBody getRequestBody() {

        Map<String, Object> values = getValues();

        // Body precedence runs: an explicit JSON array first, then the content type (JSON or
        // form), then a file (which needs a content type), then the post string. Any values left
        // over become a form body.
        if (requestBody == null) {
            if (CONTENT_TYPE_JSON.equals(contentType)) {
                // Receiving a blank json object when none was set
                JSONObject json = requestAsJsonObject == null ? new JSONObject() : requestAsJsonObject;

                // Adding the extra values as fields
                requestBody = asJson(values, json);
            } else if (CONTENT_TYPE_FORM_URL_ENCODED.equals(contentType)) {
                // Despite the form URL-encoded label, this produces a multipart/form-data body.
                requestBody = asMultipart(values);
            } else {
                if (this.file != null && contentType != null) {
                    requestBody = RequestBody.create(file, MediaType.parse(contentType));
                } else if (this.postString != null) {
                    MediaType type = contentType != null ? MediaType.parse(contentType) : null;
                    requestBody = RequestBody.create(postString, type);
                }
            }
        }

        // Values still get sent when no other body source applies, for example with PNG content
        // and no file.
        if (requestBody == null && values.size() > 0) {
            // Still no body, so fall back to a form body built from the values
            requestBody = asMultipart(values);
        }

        return requestBody;
    }

    /**
     * Helper to build a JSON body from the given {@code json} object
     * with the given {@code values} added as fields
     *
     * @param values must not be null
     * @return
     */
    @Nullable
    protected final RequestBody asJson(@NonNull Map<String, Object> values, @NonNull JSONObject json) {

        final JSONObject obj = json;
        for (final Map.Entry<String, Object> kv : values.entrySet()) {
            try {
                obj.put(kv.getKey(), kv.getValue());
            } catch (JSONException e) {
                //to be nice but this should never throw anything
            }
        }

        // Values overwrite same-named fields in the given object, and that object itself is
        // changed.
        return RequestBody.create(obj.toString(), EbOkHttp.JSON);
    }

    /**
     * Helper to set post string using multipart as the
     * body contents type and the given {@code values}
     *
     * @param values a non-null-valued map
     */
    @Nullable
    protected final RequestBody asMultipart(@NonNull final Map<String, Object> values) {
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (final Map.Entry<String, Object> kv : values.entrySet()) {
            final Object v = kv.getValue();
            // Null values are dropped rather than sent as the text "null".
            if (v == null) {
                continue;
            }

            builder.addFormDataPart(kv.getKey(), v.toString());
        }

        final RequestBody multipartBody = builder.build();
        Buffer buffer = new Buffer();
        try {
            // Write the multipart body out and send it as a plain string body
            multipartBody.writeTo(buffer);
        } catch (IOException e) {
            return null;
        }

        // The multipart bytes are decoded as UTF-8 and sent again with the original boundary
        // content type, so binary parts would not survive this step.
        return RequestBody.create(buffer.readUtf8(), multipartBody.contentType());
    }

    /**
     * Sub-class implementations can change the values that are to be sent in the
     * POST body to the API.
     *
     * @return A map, with values to put in the POST body
     */
    @NonNull
    protected Map<String, Object> getValues() {

        // Every call writes into the shared map again, so the version and pid keys replace any
        // caller value that has the same name.
        if (Util.hasValue(version)) {
            valueMap.put(versionJsonKey, version);
        }

        if (withEventCode) {
            valueMap.put("pid", appInfoProvider.getAppInfo().getEventCode());
        }

        return valueMap;
    }

    /**
     * @return the URI with or without query params for the API
     */
    @NonNull
    public Uri uri() {
        Uri.Builder builder = uri.buildUpon();

        // Only GET and DELETE put values in the query string. DELETE also builds a body from the
        // same values in buildRequest.
        if ("GET".equals(method) || "DELETE".equals(method)) {
            for (Map.Entry<String, Object> kv : getValues().entrySet()) {
                // String.valueOf turns a null value into the text "null" in the query.
                builder.appendQueryParameter(kv.getKey(), String.valueOf(kv.getValue()));
            }
        }

        return builder.build();
    }

    @NonNull
    public String method() {
        return method;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (onStringListener != null) {
            onStringListener.onStringReady(false, null, true);
        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws
            IOException {

        int statusCode = response.code();
        if (responseCodeHandler != null) {
            // A true result from the handler consumes the response: no timestamp is saved and the
            // listener is never called.
            if (responseCodeHandler.run(statusCode)) {
                // stop all further processing
                response.close();
                return;
            }
        }

        boolean successful = response.isSuccessful();

        if (successful && Util.hasValue(lastSuccessfulTimestampPrefKey)) {
            // The timestamp is stored only for 2xx responses, before the body is read.
            Prefs.getInstance().put(lastSuccessfulTimestampPrefKey, DateUtil.DateBuilder.withDateNow().getUtcIsoString());
        }

        String responseString = null;
        final ResponseBody rbody = response.body();
        if (rbody != null) {
            try {
                // A body that has already been consumed throws IllegalStateException; that case is
                // logged, and the listener then gets a null string.
                responseString = rbody.string();
            } catch (IllegalStateException e) {
                Log.v(TAG, UriCompat.toSafeString(uri) + ": " + e.getMessage());
            } catch (IOException e) {
                successful = false;
                Log.v(TAG, UriCompat.toSafeString(uri) + ": " + e.getMessage());
            }
        }

        if (onStringListener != null) {
            onStringListener.onStringReady(successful, responseString, true);
        }
    }

    protected OkHttpClient getClient() {
        // Single, static http client shared by all instances
        if (HTTP_CLIENT == null) {
            EbOkHttp.Builder builder = new EbOkHttp.Builder()
                    .certificatePinner()
                    .appInfo(appInfoProvider, true)
                    .cache(context);

            HTTP_CLIENT = builder.build();
        }

        return HTTP_CLIENT;
    }

    public void startRequest() {
        ThreadManager.network().run(this);
    }

    @Override
    public final void run() {
        run(getClient());
    }

    /**
     * Any failure while building, such as an unsupported method, reaches the listener as an
     * unsuccessful result, the same as a network error, instead of being thrown.
     */
    public final void run(OkHttpClient client) {
        try {
            Request request = buildRequest();

            client.newCall(request).enqueue(this);
        } catch (Throwable e) {
            Log.v(TAG, "Error creating request: " + UriCompat.toSafeString(uri));

            if (onStringListener != null) {
                onStringListener.onStringReady(false, null, true);
            }
        }
    }

    /**
     * Listener to receive the encoded JsonArray result of the API call.
     */
    public interface JsonArrayRequestListener {
        /**
         * @param isSuccessful
         * @param request      which was used to load the data
         * @param jsonArray    of the response
         */
        void onJsonArrayReady(boolean isSuccessful, ApiRequest request, @Nullable JSONArray jsonArray);
    }

    /**
     * Listener to receive the encoded {@link JSONObject} result of the API call.
     */
    public interface JsonObjectRequestListener {
        /**
         * @param isSuccessful
         * @param request      which was used to load the data
         * @param jsonObject   of the response
         */
        void onJsonObjectReady(boolean isSuccessful, ApiRequest request, @Nullable JSONObject jsonObject);
    }

}
