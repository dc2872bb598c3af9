/*
 * Helpers shared by the ad code. toBundle copies key/value pairs into a Bundle by their runtime
 * type. loadAdUnitIds picks the video, interstitial and banner unit ids for the predicted country
 * from a config string, and stores them with putConfig. MaxAd.toAd turns an AppLovin ad into the
 * SDK's Ad type, and getRetryMultiplier scales retry delays by error code. The only top-level
 * state is the read-only network name map.
 */
package com.ixtafen.ads

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdType
import location.LocationUtils.getPredictionLocationCountryCode
import java.io.Serializable
import java.util.Locale

/**
 * Renames some mediation network names before they reach an Ad; toAd passes any name not listed
 * here through unchanged.
 */
private val AD_NAME_MAP = mapOf(
    "Unity Ads" to "unityads",
    "Pangle" to "toutiao",
    "ironSource" to "ironsrc",
    "Mintegral" to "mobvista",
)

/**
 * The order of the when branches matters. String is a CharSequence, so it goes through
 * putCharSequence. Arrays are Serializable on the JVM, so every array branch must come before the
 * generic Serializable branch. A repeated key overwrites the earlier value.
 */
fun toBundle(vararg pairs: Pair<String, Any?>): Bundle {
    // The pair count is only a capacity hint for the underlying map.
    val bundle = Bundle(pairs.size)

    for ((key, value) in pairs) {
        when (value) {
            // A null value is still stored, as a null string, so the key exists in the bundle.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)

            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)

            is Array<*> -> {
                // componentType is non-null here because value is an array. Dispatch uses the
                // declared element type, not the contents: an Array<Any> holding strings has
                // component Object, which matches no branch and throws.
                val componentType = value::class.java.componentType!!
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        bundle.putParcelableArray(key, value as Array<Parcelable>)
                    }
                    String::class.java.isAssignableFrom(componentType) -> {
                        bundle.putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // Serializable element types are stored as one Serializable value, not as a
                    // typed array.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        bundle.putSerializable(key, value)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$key\""
                        )
                    }
                }
            }

            is Serializable -> bundle.putSerializable(key, value)

            else -> {
                // Types reached here have no common supertype above. Size and SizeF are accepted
                // only on API 21 and later, so on older devices they fall to the exception.
                val type = value::class.java.canonicalName
                when {
                    value is IBinder -> {
                        bundle.putBinder(key, value)
                    }
                    Build.VERSION.SDK_INT >= 21 && value is Size -> {
                        bundle.putSize(key, value)
                    }
                    Build.VERSION.SDK_INT >= 21 && value is SizeF -> {
                        bundle.putSizeF(key, value)
                    }
                    else -> throw IllegalArgumentException("Illegal value type $type for key \"$key\"")
                }
            }
        }
    }

    return bundle
}


/**
 * Config format is "groups:video,interstitial,banner" entries separated by ";". Example:
 * "us,ca:v1,i1,b1;jp:v2,i2,b2" with country "jp" returns [v2, i2, b2]. The group match is a
 * substring test, so "usca" also matches "us"; an unknown country matches no group. Returns null
 * when the config is not valid.
 */
fun loadAdUnitIds(context: Context): List<String>? {
    // An invalid config makes takeIf yield null, so the let is skipped and the function returns
    // null.
    val initAdUnitIds = getConfig("sdkX_initAdUnitIds").takeIf { it.isValid() }
    return initAdUnitIds?.let { config ->
        val countryCode = getPredictionLocationCountryCode(context).lowercase(Locale.ROOT)
        config.split(";").forEach {
            val list = it.split(":")
            val countryCodeGroup = list[0].lowercase(Locale.ROOT)
            // An empty predicted country skips every group and falls through to the stored ids.
            if (countryCode.isNotEmpty() && countryCodeGroup.contains(countryCode)) {
                // Ids are trimmed, so "v2, i2, b2" yields "i2", not " i2".
                val adUnitIds = list[1].split(",").map { id -> id.trim() }
                // Persisting the matched ids lets a later call that matches no group return them
                // through the fallback below.
                putConfig("sdkX_videoId", adUnitIds[0])
                putConfig("sdkX_interstitialId", adUnitIds[1])
                putConfig("sdkX_bannerId", adUnitIds[2])
                return adUnitIds
            }
        }
        // When no group matches, this returns the ids most recently stored under these keys,
        // whatever set them.
        return listOf(
            getConfig("sdkX_videoId"),
            getConfig("sdkX_interstitialId"),
            getConfig("sdkX_bannerId")
        )
    }
}

/**
 * REWARDED_INTERSTITIAL is reported as INTERSTITIAL and APP_OPEN as SPLASH. Any other unlisted
 * format becomes OTHER. The original MaxAd is kept as rawInfo.
 */
fun MaxAd.toAd(): Ad {
    val adType = when {
        format == MaxAdFormat.REWARDED -> AdType.VIDEO
        format == MaxAdFormat.INTERSTITIAL || format == MaxAdFormat.REWARDED_INTERSTITIAL -> AdType.INTERSTITIAL
        format == MaxAdFormat.BANNER -> AdType.BANNER
        format == MaxAdFormat.APP_OPEN -> AdType.SPLASH
        format == MaxAdFormat.NATIVE -> AdType.NATIVE
        else -> AdType.OTHER
    }
    return Ad(
        adType,
        AD_NAME_MAP[networkName] ?: networkName,
        adUnitId,
        rawInfo = this
    )
}

/**
 * Only error code -2051 doubles the retry delay; every other code leaves it unchanged.
 */
fun getRetryMultiplier(error: MaxError): Int {
    return if (error.code == -2051) 2 else 1
}
