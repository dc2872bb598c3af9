/*
 * Checks through Robolectric that the welcome-back dialog lists five day rows. On a first login,
 * the first row's claim view credits 80 coins exactly once, even when it is tapped twice, and it
 * marks today's daily coins in GameConfig. The dialog is shown on a bare activity, and its list is
 * measured and laid out by hand so that the rows exist as children.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.puzzle.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class WelcomeBackDialogTest {

    @Test
    public void claimingTodayWithNoAdGivesItsCoinsOnceAndMarksTheDay() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WelcomeBackDialog dialog = new WelcomeBackDialog(activity);
        dialog.show();
        ListView list = dialog.findViewById(R.id.listView);
        // ListView adds its row views as children only during layout, so without this pass
        // getChildCount would stay 0. The 1200-pixel height has to be tall enough for all five
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        assertEquals(5, list.getChildCount());
        // first login: today is day 1, 80 coins
        View claim = list.getChildAt(0).findViewById(R.id.ll_state2);
        assertEquals(View.VISIBLE, claim.getVisibility());
        // The total before claiming is kept, so the check below holds whatever coins earlier tests
        // credited.
        int coins = GameConfig.getCoin();

        claim.performClick();
        // The looper runs what the first tap posted before the second tap. The second tap must
        // then add nothing, so the total rises by 80, not 160.
        ShadowLooper.idleMainLooper();
        claim.performClick();
        assertEquals(coins + 80, GameConfig.getCoin());
        assertTrue(GameConfig.isDailyCoins());
        // Closes the dialog through the framework's cancel button so that it is not left showing.
        dialog.findViewById(com.tjbaobao.framework.R.id.bt_cancel).performClick();
    }
}
