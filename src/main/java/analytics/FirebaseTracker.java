/*
 * Thin static wrappers that forward events and user properties to Firebase Analytics.
 */
package analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    @SuppressLint("MissingPermission")
    public static void logEvent(Context context, String eventName, Bundle bundle) {
        // getInstance returns the app-wide instance, so no setup is held here.
        FirebaseAnalytics.getInstance(context)
                .logEvent(eventName, bundle);
    }

    /**
     * 设置用户属性
     */
    @SuppressLint("MissingPermission")
    public static void setUserProperty(Context c,String key,String value){
        FirebaseAnalytics.getInstance(c).setUserProperty(key,value);
    }

}
