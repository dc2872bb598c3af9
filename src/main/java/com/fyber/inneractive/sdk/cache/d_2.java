/*
 * Callback that stores a non-null String result into field b of the g_2 given at construction and
 * ignores the other two arguments.
 */
package com.fyber.inneractive.sdk.cache;

import com.fyber.inneractive.sdk.network.u_2;

public class d_2 implements u_2 {

    public final g_2 a;

    public d_2(g_2 cache) {
        this.a = cache;
    }

    @Override
    public void a(Object result, Exception exception, boolean needsMarkup) {
        String value = (String) result;
        // A null result keeps the earlier value.
        if (value != null) {
            a.b = value;
        }
    }
}
