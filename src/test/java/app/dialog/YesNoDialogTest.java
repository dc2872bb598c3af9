/*
 * Checks that YesNoDialog shows its tip text and calls the overridable onContinueClick hook when
 * its confirm button is tapped. It also checks that the dialog stays open until the main looper
 * has run about a second of its closing work. An anonymous subclass records the hook call in a
 * one-element array, because the inner class can write into the array's slot while the captured
 * reference stays final.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YesNoDialogTest {

    @Test
    public void confirmRunsTheHookAndClosesAfterTheExitAnimation() throws InterruptedException {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] confirmed = new boolean[1];
        YesNoDialog dialog = new YesNoDialog(activity, "Delete?", "Yes", "No") {
            @Override
            public void onContinueClick() {
                confirmed[0] = true;
                // Calling super keeps the dialog's own confirm handling, which starts the closing.
                super.onContinueClick();
            }
        };
        dialog.show();
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());

        Thread.sleep(600); // past the double-tap guard of an earlier test's tap
        dialog.findViewById(com.tjbaobao.framework.R.id.bt_continue).performClick();
        assertTrue(confirmed[0]);
        // Right after the tap the dialog is still showing. Idling the looper for one second runs
        // the posted exit animation, and only then is the dialog dismissed.
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }
}
