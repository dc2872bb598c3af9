/*
 * Models one video ad read from JSON: Parser.parse turns the "Ad" object into impressions, a
 * Linear block, viewable impressions and verifications, using empty strings, zeros or empty lists
 * for fields that are absent. The instance methods never change this state. On every call each one
 * filters or groups those lists afresh, looking up click URLs by type, trackings by event name or
 * whole-second offset, and viewable impressions by type.
 */
package vast

import utils.JsonUtils
import java.util.stream.Collectors
import org.json.JSONObject

class VastAd(
    val impressions: List<Impression>,
    val linear: Linear,
    val viewableImpressions: List<ViewableImpression>,
    val adVerifications: List<AdVerification>
) {

    /**
     * Returns the first "ClickThrough" click in list order whose URL is not blank, or null if
     * there is none.
     */
    fun getClickThroughUrl(): String? {
        return linear.videoClicks.stream()
            .filter { it.type == "ClickThrough" && it.url.isNotBlank() }
            .findFirst()
            .map { it.url }
            .orElse(null)
    }

    /**
     * Keeps every non-blank "ClickTracking" URL in list order; returns an empty list when none
     * match.
     */
    fun getClickTrackingUrls(): List<String> {
        return linear.videoClicks.stream()
            .filter { it.type == "ClickTracking" && it.url.isNotBlank() }
            .map { it.url }
            .collect(Collectors.toList())
    }

    /** Groups the tracking URLs of every event other than "progress" by event name. */
    fun getProgressEventUrls(): Map<String, List<String>> {
        // Within each event's list the URLs keep list order, but groupingBy builds a HashMap, so
        // the order of the keys is not fixed.
        return linear.trackings.stream()
            .filter { it.event != "progress" && it.url.isNotBlank() }
            .collect(Collectors.groupingBy(Tracking::event, Collectors.mapping(Tracking::url, Collectors.toList())))
    }

    /**
     * Unlike the click and tracking getters, this does no blank filtering, so empty URLs pass
     * through unchanged.
     */
    fun getImpressionUrls(): List<String> {
        return impressions.map { it.url }
    }

    /**
     * Keeps a verification if at least one of its resources has a non-empty url, apiFramework
     * exactly "omid" and browserOptional set to true.
     */
    fun getOmidVerifications(): List<AdVerification> {
        return adVerifications.stream()
            .filter { adVerification ->
                adVerification.javascriptResources.any {
                    it.url.isNotEmpty() && it.apiFramework == "omid" && it.browserOptional
                }
            }
            .collect(Collectors.toList())
    }

    fun getProgressTrackingsByOffset(): Map<Long, List<String>> {
        // offsets are in milliseconds; keys are whole seconds
        val seconds = 1000
        // Integer division truncates, so offsets 2000 and 2999 both map to key 2, and 999 maps to
        // key 0.
        return linear.trackings.stream()
            .filter { it.event == "progress" && it.url.isNotBlank() }
            .collect(Collectors.groupingBy({ it.offset / seconds }, Collectors.mapping(Tracking::url, Collectors.toList())))
    }

    /**
     * Blank URLs are not filtered here; two entries with the same type share one list under that
     * key.
     */
    fun getViewableImpressionMap(): Map<String, List<String>> {
        return viewableImpressions.stream()
            .collect(Collectors.groupingBy(ViewableImpression::type, Collectors.mapping(ViewableImpression::url, Collectors.toList())))
    }

    /**
     * For example, duration 30000 with skipOffset 5000 gives true, while skipOffset 0 (the default
     * when absent) gives false.
     */
    fun isSkippable(): Boolean {
        return linear.skipOffset != 0L && linear.skipOffset < linear.duration
    }

    companion object Parser {
        fun parse(json: JSONObject): VastAd {
            // "Ad" is required: getJSONObject throws a JSONException if it is missing, whereas
            // every other section falls back to a default.
            val ad = json.getJSONObject("Ad")
            val impressions = run {
                val array = ad.optJSONArray("Impressions")
                if (array == null) {
                    emptyList()
                } else {
                    val list = ArrayList<Impression>()
                    for (i in 0 until array.length()) {
                        val json = array.getJSONObject(i)
                        // getString throws if an impression has no "value", unlike the optString
                        // reads elsewhere, which default to "".
                        val url = json.getString("value")
                        list.add(Impression(url))
                    }
                    list
                }
            }
            val linear = run {
                // The cast throws ClassCastException if "Linear" exists but is not an object; only
                // a missing key gives the default Linear.
                val nested = ad.opt("Linear") as JSONObject?
                if (nested == null) {
                    Linear()
                } else {
                    // optLong yields 0 for a missing or unparsable key, so an absent "skipoffset"
                    // makes the ad non-skippable.
                    val duration = nested.optLong("Duration")
                    val skipOffset = nested.optLong("skipoffset")
                    val mediaFile = run {
                        val mediaFileJson = nested.opt("MediaFile") as JSONObject?
                        if (mediaFileJson == null) {
                            MediaFile()
                        } else {
                            val url = mediaFileJson.optString("value")
                            val type = mediaFileJson.optString("type")
                            val width = mediaFileJson.optLong("width")
                            val height = mediaFileJson.optLong("height")
                            MediaFile(url, type, width, height)
                        }
                    }
                    val trackings = run {
                        val array = nested.optJSONArray("Trackings")
                        if (array == null) {
                            emptyList()
                        } else {
                            val list = ArrayList<Tracking>()
                            for (i in 0 until array.length()) {
                                // getJSONObject throws if an array element is not an object; the
                                // same applies to every array loop in this parser.
                                val json = array.getJSONObject(i)
                                val url = json.optString("value")
                                val event = json.optString("event")
                                val offset = json.optLong("offset")
                                list.add(Tracking(url, event, offset))
                            }
                            list
                        }
                    }
                    val videoClicks = run {
                        val array = nested.optJSONArray("VideoClicks")
                        if (array == null) {
                            emptyList()
                        } else {
                            val list = ArrayList<VideoClick>()
                            for (i in 0 until array.length()) {
                                val json = array.getJSONObject(i)
                                // The JSON "name" becomes VideoClick.type, which the click getters
                                // compare with "ClickThrough" and "ClickTracking".
                                val name = json.optString("name")
                                val value = json.optString("value")
                                list.add(VideoClick(name, value))
                            }
                            list
                        }
                    }
                    Linear(duration, skipOffset, mediaFile, trackings, videoClicks)
                }
            }
            val viewableImpressions = run {
                val array = ad.optJSONArray("ViewableImpression")
                if (array == null) {
                    emptyList()
                } else {
                    val list = ArrayList<ViewableImpression>()
                    for (i in 0 until array.length()) {
                        val json = array.getJSONObject(i)
                        // As with clicks, "name" becomes the type that getViewableImpressionMap
                        // uses as its key.
                        val name = json.optString("name")
                        val value = json.optString("value")
                        list.add(ViewableImpression(name, value))
                    }
                    list
                }
            }
            val adVerifications = run {
                val array = ad.optJSONArray("AdVerifications")
                if (array == null) {
                    emptyList()
                } else {
                    val list = ArrayList<AdVerification>()
                    for (i in 0 until array.length()) {
                        val json = array.getJSONObject(i)
                        val vendor = json.optString("vendor")
                        val javaScriptResources = run {
                            val jsonArray = json.optJSONArray("JavaScriptResources")
                            if (jsonArray == null) {
                                emptyList()
                            } else {
                                val jsonResources = ArrayList<JavaScriptResource>()
                                for (j in 0 until jsonArray.length()) {
                                    val jsonResource = jsonArray.getJSONObject(j)
                                    val url = jsonResource.optString("value")
                                    val apiFramework = jsonResource.optString("apiFramework")
                                    // optBoolean defaults to false, and getOmidVerifications
                                    // excludes any resource whose flag is false.
                                    val browserOptional = jsonResource.optBoolean("browserOptional")
                                    jsonResources.add(JavaScriptResource(url, apiFramework, browserOptional))
                                }
                                jsonResources
                            }
                        }
                        val trackings = run {
                            val jsonArray = json.optJSONArray("Trackings")
                            if (jsonArray == null) {
                                emptyList()
                            } else {
                                val items = ArrayList<Tracking>()
                                for (k in 0 until jsonArray.length()) {
                                    val item = jsonArray.getJSONObject(k)
                                    val url = item.optString("value")
                                    val event = item.optString("event")
                                    val offset = item.optLong("offset")
                                    items.add(Tracking(url, event, offset))
                                }
                                items
                            }
                        }
                        val verificationParameters = run {
                            // When "VerificationParameters" is missing or not an object, the
                            // result is null and JsonUtils is never called.
                            val parameters = json.optJSONObject("VerificationParameters")
                            if (parameters == null) {
                                null
                            } else {
                                JsonUtils.optString(parameters, "value")
                            }
                        }
                        list.add(AdVerification(vendor, javaScriptResources, trackings, verificationParameters))
                    }
                    list
                }
            }
            return VastAd(impressions, linear, viewableImpressions, adVerifications)
        }
    }
}
