/*
 * Builds a device report as a BannerEvent by gathering build, screen, network, app package,
 * permission, identifier and carrier data into a new JSON object on each toJson call. Constructor
 * arguments fix the ids, the connection source and the age restriction. The gaid, adIdOptedOut and
 * mobileJsVersion values are mutable and must be set before toJson for them to appear. Which
 * identifier is reported depends on age restriction and on whether a gaid is known, and carrier
 * data is added only when the SIM is ready.
 */
package app.payload

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.services.ConnectionInfo
import app.services.ExternalAppLauncher
import app.services.GaidController
import com.draratix.android.sdk.model.PermissionStatus
import com.draratix.android.sdk.model.PermissionType
import com.draratix.android.sdk.utility.DefaultGaidController
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONArray
import org.json.JSONObject
import sdk.bridge.DefaultCoreConfig

@SuppressLint("HardwareIds")
class DeviceInfoPayload(
    val context: Context,
    val distributorID: String,
    val userID: String,
    val gaidController: GaidController = DefaultGaidController,
    val connectionInfo: ConnectionInfo,
    val ageRestrictedUser: Boolean = DefaultCoreConfig.defaultConfig.isAgeRestrictedUser()
) : BannerEvent {

    /**
     * Read once at construction, with a null result stored as an empty string. It is reported only
     * when the user is age-restricted or no gaid is known.
     */
    var androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Stays null until a caller sets it, and while it is null toJson falls back to androidId.
     * Volatile makes a write from another thread visible to toJson.
     */
    @Volatile
    var gaid: String? = null

    /**
     * Reported only alongside gaid, so it is ignored whenever androidId is used instead.
     */
    @Volatile
    var adIdOptedOut: Boolean = false

    /**
     * When this is null, the mobile_js_version key is left out entirely.
     */
    var mobileJsVersion: Int? = null

    override suspend fun toJson(): JSONObject {
        val jsonObj = JSONObject().apply {
            put("distributor_id", distributorID)
            put("uid", userID)
            put("msdkv", 330)
            put("sdk_version", "6.0.3")
            put("device_os_version", Build.VERSION.RELEASE)
            put("device_type", "android")
            put("device_model", Build.MODEL)
            put("device_fingerprint", Build.FINGERPRINT)
            put("device_manufacturer", Build.MANUFACTURER)
            put("device_brand", Build.BRAND)
            put("device", Build.DEVICE)
            put("device_product", Build.PRODUCT)
        }

        // Density scale factor: a value of 3.0 means three physical pixels per dp.
        val pxRatio = context.resources.displayMetrics.density
        val deviceWidth: Int
        val deviceHeight: Int
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On API 30 and above, size is the window bounds minus system bar insets, counted even
        // when the bars are hidden. For example, 1080x2400 bounds with a 63 px top inset and a 126
        // px bottom inset give 1080x2211.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            val windowInsets = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val insetsWidth = windowInsets.left + windowInsets.right
            val insetsHeight = windowInsets.top + windowInsets.bottom

            val bounds = metrics.bounds
            deviceWidth = bounds.width() - insetsWidth
            deviceHeight = bounds.height() - insetsHeight
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            deviceWidth = displayMetrics.widthPixels
            deviceHeight = displayMetrics.heightPixels
        }

        jsonObj.put("device_width", deviceWidth)
        jsonObj.put("device_height", deviceHeight)
        jsonObj.put("pxratio", pxRatio)
        jsonObj.put("connection_type", connectionInfo.getConnectionType())
        jsonObj.put("bundle_id", context.packageName)
        // A NameNotFoundException from this call is not caught, so it ends toJson without a
        // result.
        val pInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        jsonObj.put("bundle_version", pInfo.versionName)

        // Below API 23, cleartext traffic is always reported as permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            jsonObj.put(
                "cleartext_traffic_permitted",
                NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted
            )
        } else {
            jsonObj.put("cleartext_traffic_permitted", true)
        }

        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(context.packageName, 0)
            jsonObj.put("target_sdk_version", applicationInfo.targetSdkVersion)
        } catch (e: PackageManager.NameNotFoundException) {
            // target SDK version is left out when the package cannot be found
        }

        // If a NameNotFoundException is raised while reading the manifest, it is thrown before
        // either put, so both permissions and user_permissions are absent.
        try {
            // Retrieve the list of permissions requested in the Android Manifest
            val permissions = ExternalAppLauncher.getRequestedPermissions(context)
            /**
             * Each known permission type is reported as granted or denied
             */
            jsonObj.put("permissions", JSONArray(permissions))
            jsonObj.put(
                "user_permissions",
                JSONObject().apply {
                    // Every PermissionType gets a key, and any status other than granted is
                    // reported as DENIED.
                    PermissionType.values().forEach {
                        val status =
                            if (ContextCompat.checkSelfPermission(context, it.permission) == PackageManager.PERMISSION_GRANTED) {
                                PermissionStatus.GRANTED
                            } else {
                                PermissionStatus.DENIED
                            }

                        this.put(it.key, status.value)
                    }
                })
        } catch (e: PackageManager.NameNotFoundException) {
            DraraTixLog.d("Unable to get list of permissions from Android Manifest")
        }

        jsonObj.put("age_restricted_user", ageRestrictedUser)

        // Age-restricted users always get android_id even when a gaid is known. Putting null
        // removes the key, so persistent_id is then absent. Otherwise gaid doubles as
        // persistent_id.
        if (ageRestrictedUser || gaid == null) {
            jsonObj.put("android_id", androidId)
            jsonObj.put("persistent_id", null)
        } else {
            jsonObj.put("gaid", gaid)
            jsonObj.put("ad_id_opted_out", adIdOptedOut)
            jsonObj.put("persistent_id", gaid)
        }

        mobileJsVersion?.let { jsonObj.put("mobile_js_version", it) }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Carrier data is added only when the SIM is ready, so the carrier_data object is missing
        // in any other state.
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            val carrierName = telephonyManager.networkOperatorName
            val networkOperator = telephonyManager.networkOperator

            var mobileCountryCode: String? = null
            var mobileNetworkCode: String? = null

            // The operator string splits into a three-digit country code and the remaining network
            // code, so "12345" gives "123" and "45". An empty string leaves both null, and those
            // keys drop out.
            if (!TextUtils.isEmpty(networkOperator)) {
                mobileCountryCode = networkOperator.substring(0, 3)
                mobileNetworkCode = networkOperator.substring(3)
            }

            jsonObj.put("carrier_data", JSONObject().apply {
                put("carrier_name", carrierName)
                put("mobile_country_code", mobileCountryCode)
                put("mobile_network_code", mobileNetworkCode)
            })
        }
        return jsonObj
    }
}
