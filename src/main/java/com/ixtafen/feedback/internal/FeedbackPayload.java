/*
 * Runs blocking OkHttp calls for the feedback client and returns each result as a status code with
 * the body text. get, post and postWithHeaders each build a request on a URL passed through
 * resolve. They then share execute, which runs the call on the calling thread and reads the whole
 * reply before returning.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The HTTP calls of the feedback client. The system property {@value #SERVER_PROPERTY}, when set
 * (for example "http://127.0.0.1:8080"), sends every request to that server with its path kept;
 * without it the client's URLs are used as they are.
 */
final class FeedbackPayload {

    static final String SERVER_PROPERTY = "ixtafen.feedback.server";
    /**
     * The charset in this type is written into Content-Type, and the JSON string is encoded as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves all calls, so they share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();

    static final class Response {
        final int code;
        @Nullable
        final String body;

        Response(int code, @Nullable String body) {
            this.code = code;
            this.body = body;
        }
    }

    @NonNull
    Response get(@NonNull String url) throws IOException {
        return execute(new Request.Builder().url(resolve(url)).get());
    }

    @NonNull
    Response post(@NonNull String url, @NonNull String json) throws IOException {
        return execute(new Request.Builder().url(resolve(url)).post(RequestBody.create(JSON, json)));
    }

    @NonNull
    Response postWithHeaders(@NonNull String url, @NonNull RequestBody body, @NonNull Map<String, String> headers) throws IOException {
        // header() replaces any earlier value under the same name, so each map key yields exactly
        // one header.
        Request.Builder builder = new Request.Builder().url(resolve(url)).post(body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return execute(builder);
    }

    @NonNull
    private static HttpUrl resolve(@NonNull String url) {
        // A malformed URL, or a malformed property value, makes HttpUrl.get throw
        // IllegalArgumentException, which is not caught here.
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) return target;
        HttpUrl local = HttpUrl.get(server);
        // Only the scheme, host and port change, while the path and query stay. If the property
        // names no port, local.port() gives the scheme's default, such as 80 for http.
        return target.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
    }

    @NonNull
    private Response execute(@NonNull Request.Builder builder) throws IOException {
        // An error status such as 404 comes back as a Response with that code, and only network
        // failures throw. The response is closed once its body has been read into a string.
        try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            return new Response(response.code(), body == null ? null : body.string());
        }
    }
}
