/*
 * Single-method factory that builds an SdkCore from an Android Context, an app token, a
 * distributor id and a consent status.
 */
package sdk.bridge;

import android.content.Context;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.SdkCore;

public interface SdkCoreFactory {
    public SdkCore createCore(
            Context context,
            String appToken,
            String distributorId,
            ConsentStatus consentStatus
    );
}
