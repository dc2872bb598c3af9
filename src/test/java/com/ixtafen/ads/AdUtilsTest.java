/*
 * Checks that loadAdUnitIds picks the ad unit group for the device's country from the
 * sdkX_initAdUnitIds config and writes it into the single unit configs. The configured field holds
 * the three unit ids as they were before the test. tearDown restores those ids, clears the group
 * config and resets the default locale, since putConfig and Locale.setDefault change shared state.
 */
package com.ixtafen.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    private final Locale locale = Locale.getDefault();
    private final List<String> configured = List.of(UtilsKtKt.getConfig("sdkX_videoId"),
            UtilsKtKt.getConfig("sdkX_interstitialId"), UtilsKtKt.getConfig("sdkX_bannerId"));

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        UtilsKtKt.putConfig("sdkX_initAdUnitIds", "");
        UtilsKtKt.putConfig("sdkX_videoId", configured.get(0));
        UtilsKtKt.putConfig("sdkX_interstitialId", configured.get(1));
        UtilsKtKt.putConfig("sdkX_bannerId", configured.get(2));
    }

    @Test
    public void theCountryPicksItsGroupOfAdUnitsAndAnUnknownCountryNone() {
        Application app = RuntimeEnvironment.getApplication();
        // Groups are separated by semicolons. Each group has comma-separated country codes, a
        // colon, and then the video, interstitial and banner ids in that order.
        UtilsKtKt.putConfig("sdkX_initAdUnitIds", "us,ca:v1,i1,b1;jp:v2,i2,b2");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // no SIM, no network country and a locale without a country
        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setNetworkCountryIso("");
        Locale.setDefault(new Locale("en"));
        // No country comes from the SIM, the network or the locale, so no group applies and the
        // ids stay the configured ones.
        assertEquals(configured, AdUtilsKt.loadAdUnitIds(app));

        // An upper-case JP from the SIM matches the lower-case jp group.
        shadowOf(telephony).setSimCountryIso("JP");
        assertEquals(List.of("v2", "i2", "b2"), AdUtilsKt.loadAdUnitIds(app));
        // The chosen group is also stored, so the video id config now reads v2.
        assertEquals("v2", UtilsKtKt.getConfig("sdkX_videoId"));
    }
}
