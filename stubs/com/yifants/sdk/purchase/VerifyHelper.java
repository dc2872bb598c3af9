/* Stand-in for Yifan's purchase verification (not served): there is no verification server here,
 * so a purchase is never reported as verified and the result callback is never called. */
package com.yifants.sdk.purchase;

import android.content.Context;

public class VerifyHelper {
    private static final VerifyHelper instance = new VerifyHelper();

    public static VerifyHelper g() {
        return instance;
    }

    /**
     * Set-up with the app context: there is nothing to set up.
     */
    public void h(Context context) {
    }

    /**
     * A verification request: it is dropped unanswered.
     */
    public void r(String a, String b, String c, long d, String e, String f, String g, long h, Object callback) {
    }
}
