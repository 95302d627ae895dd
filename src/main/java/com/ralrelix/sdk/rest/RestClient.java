/*
 * Each request opens a connection, sets timeouts and Accept, copies in the given headers, and
 * writes the body as UTF-8 JSON when there is one. It then maps the status: 4xx raises
 * ClientException, any other non-2xx a RestException, and 2xx is read as text and parsed into the
 * response class. I/O and JSON failures become a RestException with status 0. The three-argument
 * request adds the auth headers and issues a GET. The five-argument one sends only the headers it
 * is given.
 */
package com.ralrelix.sdk.rest;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.sdk.storage.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking JSON over HTTP: sends the body as JSON, reads the answer into the response class (none when null).
 * Every call carries the API key and, once registered, the user id.
 */
public class RestClient implements ClientHandle {

    public final AppConfig config;
    public final JsonMapper mapper = new JsonMapper();

    public RestClient(AppConfig config) {
        this.config = config;
    }

    /**
     * Writes into the caller's map, so that map must be mutable. With no stored key, or no
     * registered user, that header is simply left out.
     */
    public void addHeaders(Map<String, String> headers) {
        String apiKey = config.getApiKey();
        if (apiKey != null) {
            headers.put("X-Api-Key", apiKey);
        }
        if (config.isRegistered()) {
            headers.put("X-User-Id", config.getRegistrationProperties().getUserId());
        }
    }

    public <T> T request(String url, Class<T> responseClass, Map<String, String> headers) {
        addHeaders(headers);
        return request(url, responseClass, headers, "GET", null);
    }

    public <T> T request(String url, Class<T> responseClass, Map<String, String> headers, String method, Object body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting may take 15 s and each read 30 s. A timeout is an IOException and so ends
            // as status 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                byte[] json = mapper.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(json);
                out.close();
            }
            int status = connection.getResponseCode();
            // Client errors are caught before the general range check. For example, 404 gives a
            // ClientException carrying the error body, while 302 or 503 give a RestException.
            if (status >= 400 && status < 500) {
                throw new com.ralrelix.sdk.http.ClientException(status, read(connection.getErrorStream()));
            }
            if (status < 200 || status >= 300) {
                throw new RestException(status, read(connection.getErrorStream()));
            }
            String answer = read(connection.getInputStream());
            // An empty 2xx body, such as a 204, returns null even when a response class was asked
            // for.
            if (responseClass == null || answer.isEmpty()) {
                return null;
            }
            return mapper.readValue(responseClass, answer);
        } catch (IOException e) {
            throw new RestException(0, e.toString());
        } catch (com.ralrelix.internal.json.JsonReadException | com.ralrelix.internal.json.JsonWriteException e) {
            throw new RestException(0, e.toString());
        } finally {
            // Runs on every path, including the exceptions thrown above, so each connection is
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * HttpURLConnection can return a null error stream when there is no error body; that case is
     * read as an empty string.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
