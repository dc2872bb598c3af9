/*
 * Opens the Google Mobile Ads inspector and logs the result when it closes. The log includes the
 * error code and message if an error is reported, and a fixed message otherwise.
 */
package com.ixtafen.lib.ui.console.helper;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;

public class AdInspectorHelper {
    public static void openAdInspector(Context context) {
        // The listener runs when the inspector closes, not when it opens. A null error therefore
        // reaches the else branch.
        MobileAds.openAdInspector(context, new OnAdInspectorClosedListener() {
            @Override
            public void onAdInspectorClosed(@Nullable AdInspectorError adInspectorError) {
                if(adInspectorError != null){
                    IxtafenLog.i("启动广告测试器失败:" + adInspectorError.getCode() + "," + adInspectorError.getMessage());
                }else {
                    IxtafenLog.i("启动广告测试器失败:未知原因");
                }
            }
        });
    }
}
