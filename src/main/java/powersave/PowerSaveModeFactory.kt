package powersave

import android.content.Context
import android.os.PowerManager
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the default DraraTix power-save listener, bound to the given scope, so its work ends when
 * that scope is cancelled.
 */
fun create(
    context: Context,
    powerManager: PowerManager,
    scope: CoroutineScope,
): PowerSaveModeListener {
    return DefaultPowerSaveModeListener(
        context = context,
        powerManager = powerManager,
        scope = scope,
    )
}
