/*
 * Creates the SDK core from the passed context's application context, the two ids and the consent
 * status.
 */
package sdk.bridge

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus

class SdkCoreFactory2: SdkCoreFactory {
    override fun createCore(context: Context, distributorId: String, userId: String, consentStatus: ConsentStatus) = com.draratix.android.sdk.core.e_2(context.applicationContext, distributorId, userId, consentStatus)
}
