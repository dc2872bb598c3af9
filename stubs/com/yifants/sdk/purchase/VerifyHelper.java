/* Stand-in for Yifan's purchase verification (not served; a billing service is not rebuilt): one
 * instance; it checks no purchase, and a request gets no answer. */
package com.yifants.sdk.purchase;

import android.content.Context;
import android.util.Log;

public class VerifyHelper {
    private static final VerifyHelper instance = new VerifyHelper();

    public static VerifyHelper g() {
        return instance;
    }

    public void h(Context context) {
    }

    public void r(String type, String productId, String price, long priceMicros, String currencyCode,
                  String orderId, String token, long purchaseTime, Object callback) {
        Log.i("VerifyHelper", "stand-in: purchase not verified");
    }
}
