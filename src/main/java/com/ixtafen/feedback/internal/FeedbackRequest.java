/*
 * Collects one feedback submission and turns it into a multipart form body. App, device and locale
 * identity are captured at construction, while type, description, contact, attachments and extras
 * stay mutable. buildRequest always sends the identity fields and a JSON details string. It adds
 * description, contact and files only when includeDetails was set through setFeedbackType or the
 * caller passes finish. feedbackType must be set before building.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackRequest {
    private final String language;
    private final String appId;
    private String contact;
    private String desc;
    private final String appVersion;
    private final String country;
    private final String deviceModel;
    private String feedbackType;
    private final List<FileAttachment> files = new ArrayList<>();
    private final String packageId;
    private final String packageType;
    private Map<String, Object> extras;
    private boolean includeDetails;

    /**
     * The packageId argument becomes appId, while the packageId field is taken from the context's
     * package name.
     */
    FeedbackRequest(@NonNull Context context, @NonNull String packageId, @NonNull String appVersion, @Nullable String packageType) {
        this.appId = Objects.requireNonNull(packageId);
        this.appVersion = Objects.requireNonNull(appVersion);
        deviceModel = Build.MODEL;
        this.packageType = packageType;

        Configuration config = context.getResources().getConfiguration();
        Locale defaultLocale = null;
        // On API 24 and later, the first entry of the locale list is used; an empty list or an
        // older platform falls back to config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = config.getLocales();
            if (!list.isEmpty()) defaultLocale = list.get(0);
        }
        if (defaultLocale == null) defaultLocale = config.locale;

        country = defaultLocale.getCountry();
        language = defaultLocale.getLanguage();
        this.packageId = context.getPackageName();
    }

    @NonNull
    RequestBody buildRequest(boolean finish, String identifier) {
        String details = null;

        try {
            JSONObject json = new JSONObject();
            json.put("language", language);
            json.put("package_id", packageId);
            json.put("identifier", identifier);
            json.put("system_version", "Android " + Build.VERSION.RELEASE);
            if (getPackageType() != null) json.put("type", getPackageType());

            // Extras are written after the base keys, so an extra named, say, "language"
            // overwrites the locale value.
            if (extras != null && !extras.isEmpty()) {
                Set<Map.Entry<String, Object>> entries = extras.entrySet();
                for (Map.Entry<String, Object> item : entries) {
                    json.put(item.getKey(), item.getValue());
                }
            }
            details = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When JSON building throws, details falls back to a hand-built string with only the four
        // base fields, without type or extras.
        if (details == null) {
            details = "{\"language\": \"" + language + "\", \"package_id\": \"" + packageId + "\", \"identifier\": \"" + identifier + "\", \"system_version\": \"Android " + Build.VERSION.RELEASE + "\"}";
        }
        // requireNonNull makes building throw a NullPointerException if setFeedbackType was never
        // called.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_id", appId)
                .addFormDataPart("app_version", appVersion)
                .addFormDataPart("feedback_type_id", Objects.requireNonNull(feedbackType))
                .addFormDataPart("device", deviceModel)
                .addFormDataPart("country", country)
                .addFormDataPart("details", details);

        // Description, contact and attachments go out only when requested, e.g. includeDetails
        // false with finish false sends identity fields only.
        if (includeDetails || finish) {
            addField(builder, "feedback_desc", desc);
            addField(builder, "contact", contact);
            for (FileAttachment item : files) {
                builder.addFormDataPart("files", item.name, RequestBody.create(MediaType.parse("image/*"), item.file));
            }
        }

        return builder.build();
    }

    @NonNull
    FeedbackRequest setFeedbackType(@NonNull String id, boolean includeDetails) {
        feedbackType = id;
        this.includeDetails = includeDetails;
        return this;
    }

    /**
     * A null value adds no part at all, but an empty string still produces an empty field.
     */
    private static void addField(MultipartBody.Builder builder, String key, String value) {
        if (value == null) return;
        builder.addFormDataPart(key, value);
    }

    @NonNull
    FeedbackRequest setContact(@Nullable String input) {
        contact = input;
        return this;
    }

    public boolean isIncludeDetails() {
        return includeDetails;
    }

    @NonNull
    FeedbackRequest setDesc(@Nullable String value) {
        desc = value;
        return this;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getDesc() {
        return desc;
    }

    @Nullable
    public String getPackageType() {
        return packageType;
    }

    @Nullable
    public String getFeedbackType() {
        return feedbackType;
    }

    @NonNull
    public List<FileAttachment> getFiles() {
        return files;
    }

    @NonNull
    FeedbackRequest setExtras(@Nullable Map<String, Object> attrs) {
        extras = attrs;
        return this;
    }

    /**
     * Pairs the file name sent with an attachment's part with the file whose bytes form its body.
     */
    static final class FileAttachment {
        @NonNull
        final String name;
        @NonNull
        final File file;

        public FileAttachment(@NonNull String name, @NonNull File file) {
            this.name = Objects.requireNonNull(name);
            this.file = Objects.requireNonNull(file);
        }
    }
}
