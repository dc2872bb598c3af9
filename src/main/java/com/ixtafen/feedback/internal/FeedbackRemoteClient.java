/*
 * Submits feedback and downloads the reason tree over HTTP through a FeedbackPayload. Submission
 * first posts a client-credentials body to get an access token, then posts the request body with
 * that token as a bearer header. The tree is a JSON array parsed three levels deep into reasons,
 * their scenes and the scenes' subtypes, each carrying a map from language code to text.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackRemoteClient {

  /**
   * Returns true only when both calls get bodies, the second answers 200, and its JSON has
   * "success" set to true; a missing "success" key also gives false.
   */
  static boolean submitFeedback(@NonNull FeedbackPayload payload, @NonNull FeedbackRequest request, boolean w, @NonNull String original) throws IOException {
    String tokenBody = "{\"grant_type\": \"client_credentials\"," +
        "\"app_secret\": \"" + request.getAppId() + "\"," +
        "\"scope\": \"feedback\"}";

    FeedbackPayload.Response response = payload.post("https://api.vendor.example/jwt/token", tokenBody);
    // Only a null body ends the token step here; the token response's status code is not checked.
    if (response.body == null) {
      return false;
    }

    String token;
    try {
      JSONObject json = new JSONObject(response.body);
      JSONObject data = json.getJSONObject("data");
      token = data.getString("access_token");
    } catch (JSONException e) {
      e.printStackTrace();
      // Every failure path returns, so token is definitely assigned afterwards and the anonymous
      // header map can capture it.
      return false;
    }

    // w and original are passed unchanged to buildRequest; the header map holds a single
    // Authorization entry.
    response = payload.postWithHeaders("https://api.vendor.example/feedback", request.buildRequest(w, original), new ArrayMap<String, String>() {{
      put("Authorization", "Bearer " + token);
    }});
    if (response.code != 200) {
      return false;
    }
    if (response.body == null) {
      return false;
    }

    try {
      JSONObject json = new JSONObject(response.body);
      return json.getBoolean("success");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return false;
  }

  private static void parseItems(@NonNull List<FeedbackReason> parent, @NonNull JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject item = jsonArray.getJSONObject(i);

      String id = item.getString("id");
      // A missing "input" key reads as false, while a missing "id" or "locales" throws and stops
      // parsing of the whole tree.
      boolean isInputRequired = item.optBoolean("input");
      FeedbackReason reason = new FeedbackReason(id, isInputRequired);
      readLocales(reason.getDescriptions(), item.getJSONObject("locales"));
      // The reason is added before its children are parsed, so a failure inside its children
      // leaves it in the list with only the scenes read so far.
      parent.add(reason);

      if (item.has("children")) {
        JSONArray children = item.getJSONArray("children");
        parseChildren(reason, children);
      }
    }
  }

  private static void parseChildren(@NonNull FeedbackReason parent, @NonNull JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject item = jsonArray.getJSONObject(i);
      String id = item.getString("id");
      boolean isInputRequired = item.optBoolean("input");
      // An id of "others" always requires input, whatever the "input" flag says.
      FeedbackReason.Scene scene = new FeedbackReason.Scene(id, "others".equals(id) || isInputRequired);
      readLocales(scene.getDescriptions(), item.getJSONObject("locales"));
      parent.getScenes().add(scene);

      if (item.has("children")) {
        JSONArray children = item.getJSONArray("children");
        parseGrandChildren(scene, children);
      }
    }
  }

  private static void parseGrandChildren(@NonNull FeedbackReason.Scene parent, @NonNull JSONArray jsonArray) throws JSONException {
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject item = jsonArray.getJSONObject(i);
      String id = item.getString("id");
      boolean isInputRequired = item.optBoolean("input");
      // Subtypes are the deepest level read; any "children" they have are ignored.
      FeedbackReason.Subtype subtype = new FeedbackReason.Subtype(id, "others".equals(id) || isInputRequired);
      readLocales(subtype.getDescriptions(), item.getJSONObject("locales"));
      parent.getSubtypes().add(subtype);
    }
  }

  @NonNull
  static List<FeedbackReason> getFeedbackTree(@NonNull FeedbackPayload payload, @NonNull String appId) throws IOException {
    return fetchTree(payload, appId, "feedback.json");
  }

  /**
   * A non-200 status or null body gives an empty list; malformed JSON gives whatever items were
   * parsed before the error.
   */
  private static List<FeedbackReason> fetchTree(@NonNull FeedbackPayload payload, @NonNull String appId, @NonNull String name) throws IOException {
    FeedbackPayload.Response response = payload.get("https://cdn.dms.vendor.example/apps/" + appId + "/" + name);
    List<FeedbackReason> reasons = new ArrayList<>();
    if (response.code != 200) {
      return reasons;
    }
    if (response.body == null) {
      return reasons;
    }

    try {
      JSONArray array = new JSONArray(response.body);
      parseItems(reasons, array);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return reasons;
  }

  /**
   * Copies every key of the locales object, such as a language code, with its text into the map.
   */
  private static void readLocales(Map<String, String> result, JSONObject locales) throws JSONException {
    Iterator<String> languageCodes = locales.keys();
    while (languageCodes.hasNext()){
      String languageCode = languageCodes.next();
      result.put(languageCode, locales.getString(languageCode));
    }
  }
}
