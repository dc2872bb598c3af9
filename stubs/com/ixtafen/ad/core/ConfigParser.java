/* Replacement for the ad-core library's ConfigParser (not in the project): a localised config
 * value is an object keyed by language ("en", "de", ...); English is the fallback. */
package com.ixtafen.ad.core;

import org.json.JSONObject;

import java.util.Locale;

public class ConfigParser {
    /** The text in the device's language, else the English one, else "". */
    public static String getText(JSONObject texts) {
        return texts.optString(Locale.getDefault().getLanguage(), texts.optString("en", ""));
    }

    /** The entry for the device's language, else the fallback one, else null. */
    public static JSONObject getLocale(JSONObject locales) {
        JSONObject locale = locales.optJSONObject(Locale.getDefault().getLanguage());
        return locale != null ? locale : getFallbackLocale(locales);
    }

    public static JSONObject getFallbackLocale(JSONObject locales) {
        return locales.optJSONObject("en");
    }
}
