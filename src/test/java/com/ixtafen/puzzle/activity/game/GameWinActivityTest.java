package com.ixtafen.puzzle.activity.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.applovin.mediation.ads.MaxStandIn;
import com.ixtafen.ads.AdsManager;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

import app.model.RenderParams;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;

/**
 * The coins live in GameConfig and the best times in GameConfigDao, both of which keep state from
 * earlier tests, so the checks below compare against readings taken inside this test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWinActivityTest {

    /** Taps a view once the app's double-tap guard (real time) has let go; lets the main thread run. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        // Three seconds of looper time lets delayed posts from the click run, such as the dialog
        // and its animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void showsBothTimesAndOnlyAWatchedVideoGivesEightyCoinsOnce() throws Exception {
        // This has to run before any GameConfig or DAO call.
        BaseApplication.init(RuntimeEnvironment.getApplication());
        String image = UUID.randomUUID().toString();
        RenderParams best = new RenderParams();
        best.setCode(UUID.randomUUID().toString());
        best.setImageCode(image);
        best.setPuzzleSize(48);
        best.setState(1);
        // 3725 s is 1 h 2 min 5 s, which shows as "01:02:05".
        best.setGameTime(3725);
        // The row carries the current user code so it is found as this user's best time for the
        // image.
        best.setUserCode(GameConfig.getUserCode());
        GameConfigDao.insert(best);
        // the extras FinishView holds: setTimeData(puzzleCode, bmpCode, pieces, seconds)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWinActivity.class)
                .putExtra("puzzleCode", "new").putExtra("bitmapCode", image)
                .putExtra("puzzleSize", 48).putExtra("yourTime", 90);
        // The yourTime extra of 90 s shows as "00:01:30".
        GameWinActivity activity = Robolectric.buildActivity(GameWinActivity.class, intent).setup().get();
        assertEquals("00:01:30", ((TextView) activity.findViewById(R.id.tv_your_time)).getText().toString());
        assertEquals("01:02:05", ((TextView) activity.findViewById(R.id.tv_best_time)).getText().toString());

        // the program's ad layer, started as the launch flow starts it
        AdsManager.INSTANCE.initialize(activity);
        // This is the coin balance before either tap.
        int coins = GameConfig.getCoin();
        View adButton = activity.findViewById(R.id.bt_continue_ad);
        // no video loaded: the video closes unwatched and gives nothing
        tap(adButton);
        assertEquals(coins, GameConfig.getCoin());
        assertEquals(View.VISIBLE, adButton.getVisibility());

        // This loads a video under the video unit id read from resources.
        MaxStandIn.fill(activity.getString(R.string.sdkX_videoId), "AppLovin", 0.02);
        // The looper is not idled after this click, so the coin dialog is still animating when its
        // shade is tapped.
        Thread.sleep(600);
        adButton.performClick();
        // a tap on the shade closes the coin dialog before its animation ends: still 80 coins, once
        tap(ShadowDialog.getLatestDialog().findViewById(com.tjbaobao.framework.R.id.ll_index));
        // Once the reward is paid, the button is hidden so it cannot be paid again.
        assertEquals(View.GONE, adButton.getVisibility());
        assertEquals(coins + 80, GameConfig.getCoin());
    }
}
