/*
 * Supplies milliseconds since boot, counting deep sleep, through a plain function type.
 */
package com.draratix.android.sdk.webtraffic

import android.os.SystemClock

internal object ElapsedRealtimeSupplier : () -> Long {
    override operator fun invoke() =
        SystemClock.elapsedRealtime()
}
