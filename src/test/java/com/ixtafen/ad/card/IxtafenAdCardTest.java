/*
 * Checks the ad card shown on resume. The showOnResume helper calls IxtafenAdCard.showOnResume and
 * polls, idling the main looper, until a new dialog appears or about one second passes, then
 * dismisses that dialog. With the bundled config, a show count of 1 gives no card, and of five
 * tries at count 2 exactly three show.
 */
package com.ixtafen.ad.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IxtafenAdCardTest {

    /** Asks for the card on resume and closes the card if it came; the answer comes from a worker. */
    private static boolean showOnResume(Activity activity, int showCount) throws InterruptedException {
        // The latest dialog from before the call is kept, so that only a dialog created by this
        // call counts.
        Dialog before = ShadowDialog.getLatestDialog();
        IxtafenAdCard.showOnResume(activity, showCount);
        // The answer comes from a worker thread, so the loop sleeps in real time and then runs
        // what was posted to the main looper. 100 rounds of 10 ms bound the wait to about one
        // second.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog card = ShadowDialog.getLatestDialog();
        if (card == before) return false;
        // Dismissed so that the card does not stay open over the next tries.
        card.dismiss();
        return true;
    }

    @Test
    public void theCardOnResumeWaitsForItsOffsetAndShowsAtMostMaxShowTimes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IxtafenAdCard.init(activity, "YOUR_APP_ID", "Google Play");
        // the bundled config: offset 2, maxShow 3, no cool-down
        assertEquals(false, showOnResume(activity, 1));
        int shown = 0;
        // Five tries at count 2 reach the offset, and with no cool-down only the cap of 3 stops
        // them.
        for (int i = 0; i < 5; i++) {
            if (showOnResume(activity, 2)) shown++;
        }
        assertEquals(3, shown);
    }
}
