/*
 * Package-private wrapper around VerifyHelper's shared instance. preInit logs a line and passes
 * the context on. verifyPurchase forwards every purchase field unchanged, with null as the final
 * argument.
 */
package com.ixtafen.lib.billing;

import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;
import com.yifants.sdk.purchase.VerifyHelper;

class PurchaseVerifier {
    public static void preInit(Context context) {
        IxtafenLog.logSdkInfo("YFVerify preInit");
        VerifyHelper.g().h(context);
    }
    public static void verifyPurchase(String orderId, String productId, String packageName, long priceMicros, String currencyCode, String originalJson, String signature, long purchaseTimeMillis) {
        VerifyHelper.g().r(orderId, productId, packageName, priceMicros, currencyCode, originalJson, signature, purchaseTimeMillis, null);
    }
}
