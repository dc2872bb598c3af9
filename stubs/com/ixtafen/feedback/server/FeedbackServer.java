/*
 * A small local replacement for the feedback server that the feedback SDK's client
 * (com.ixtafen.feedback.internal.FeedbackRemoteClient) calls, on okhttp's MockWebServer. It answers:
 *   GET  /apps/<appId>/feedback.json  the feedback tree of that app, from feedback-trees.json beside
 *                                     this file (read from the project's root); 404 for another app;
 *   POST /jwt/token                   {"grant_type":"client_credentials","app_secret":<appId>,
 *                                     "scope":"feedback"} gives a new token for a known app;
 *   POST /feedback                    a multipart form, accepted only with a token it gave
 *                                     ("Authorization: Bearer <token>") for the form's app_id and a
 *                                     feedback_type_id; it keeps the fields and files (submissions()).
 * The client reaches it when the system property ixtafen.feedback.server holds url().
 */
package com.ixtafen.feedback.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackServer {

    public static final String DATA = "stubs/com/ixtafen/feedback/server/feedback-trees.json";
    private static final Pattern TREE = Pattern.compile("/apps/([^/]+)/feedback\\.json");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    /** One accepted feedback: its form fields, and its files by file name. */
    public static final class Submission {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private final MockWebServer server = new MockWebServer();
    private final JSONObject trees;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Submission> submissions = Collections.synchronizedList(new ArrayList<>());

    public FeedbackServer() throws IOException, JSONException {
        trees = new JSONObject(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public List<Submission> submissions() {
        return new ArrayList<>(submissions);
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        try {
            Matcher tree = TREE.matcher(path);
            if ("GET".equals(request.getMethod()) && tree.matches() && trees.has(tree.group(1))) {
                return json(200, trees.getJSONArray(tree.group(1)).toString());
            }
            if ("POST".equals(request.getMethod()) && "/jwt/token".equals(path)) {
                return token(new JSONObject(request.getBody().readUtf8()));
            }
            if ("POST".equals(request.getMethod()) && "/feedback".equals(path)) {
                return feedback(request);
            }
        } catch (JSONException e) {
            return json(400, "{\"success\":false}");
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse token(JSONObject body) throws JSONException {
        String appId = body.optString("app_secret");
        if (!"client_credentials".equals(body.optString("grant_type")) || !"feedback".equals(body.optString("scope"))
                || !trees.has(appId)) {
            return json(401, "{\"success\":false}");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, appId);
        return json(200, new JSONObject().put("data", new JSONObject().put("access_token", token)).toString());
    }

    private MockResponse feedback(RecordedRequest request) {
        String authorization = String.valueOf(request.getHeader("Authorization"));
        String appId = authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
        Matcher boundary = BOUNDARY.matcher(String.valueOf(request.getHeader("Content-Type")));
        if (appId == null || !boundary.find()) {
            return json(401, "{\"success\":false}");
        }
        Submission submission = parse(request.getBody().readByteArray(), boundary.group(1));
        String type = submission.fields.get("feedback_type_id");
        if (!appId.equals(submission.fields.get("app_id")) || type == null || type.isEmpty()) {
            return json(400, "{\"success\":false}");
        }
        submissions.add(submission);
        return json(200, "{\"success\":true}");
    }

    /** Reads a multipart/form-data body; bytes pass through ISO-8859-1 unchanged. */
    private static Submission parse(byte[] body, String boundary) {
        Submission submission = new Submission();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher name = NAME.matcher(part.substring(0, split));
            if (!name.find()) continue;
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(2) != null) {
                submission.files.put(name.group(2), value);
            } else {
                submission.fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return submission;
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }
}
