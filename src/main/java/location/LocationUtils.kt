package location

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object LocationUtils {
    /**
     * The country the device is most likely in: the SIM's, else the mobile network's, else the
     * locale's; an empty string when none is known.
     */
    fun getPredictionLocationCountryCode(context: Context): String {
        // as? gives null when there is no telephony service, and then only the locale is used.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty codes are skipped like nulls. The SIM and network codes are lowercase, while the
        // locale's is uppercase.
        return listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() } ?: ""
    }
}
