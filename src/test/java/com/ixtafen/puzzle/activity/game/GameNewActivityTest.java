package com.ixtafen.puzzle.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.adapter.EmptyAdAdapter;
import com.ixtafen.lib.ad.adapter.WatchedVideoAdapter;
import com.ixtafen.puzzle.entity.game.PuzzleConfigInfo;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.ValueTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import app.model.RenderParams;
import app.puzzle.AppPaths;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;

@RunWith(RobolectricTestRunner.class)
public class GameNewActivityTest {

    private String image;
    private String code;

    @After
    public void tearDown() {
        IxtafenAd.setAdAdapter(new EmptyAdAdapter());
    }

    /** A 2 x 2 first game on a local image, played for the given seconds so far, once it is cut. */
    private GameNewActivity startGame(int seconds) throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        app.sdk.ActivityProvider.init(RuntimeEnvironment.getApplication());
        GameConfig.setFirstGame(true);
        image = UUID.randomUUID().toString();
        code = UUID.randomUUID().toString();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), image + ".jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), file.getPath());
        RenderParams record = new RenderParams();
        record.setTitle(code);
        record.setUrl(image);
        record.setHeight(4);
        record.setBitrate(2);
        record.setDuration(2);
        record.setFileSize(seconds);
        record.setLanguage(GameConfig.getUserCode());
        GameConfigDao.insert(record);
        // the extras GameMainActivity gives
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameNewActivity.class)
                .putExtra("numRow", 2).putExtra("numCol", 2).putExtra("bmpPath", file.getPath())
                .putExtra("bmpCode", image).putExtra("puzzleConfigPath", AppPaths.configDir + code + ".config")
                .putExtra("puzzleCode", code);

        GameNewActivity activity = Robolectric.buildActivity(GameNewActivity.class, intent).setup().get();
        // the first game shows the tutorial once the pieces are cut
        for (int i = 0; i < 200 && activity.noviceView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, activity.noviceView.getVisibility());
        return activity;
    }

    /** Taps a view once the app's double-tap guard (real time) has let go; lets the main thread run. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void loadsASmallPuzzleFromALocalImageAndSavesItInItsRecord() throws Exception {
        GameNewActivity activity = startGame(0);
        assertEquals(0f, activity.puzzleView.getProgress(), 0f);

        activity.puzzleView.saveDebounced(true);
        PuzzleConfigInfo saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            saved = (PuzzleConfigInfo) ValueTools.getObject(GameConfigDao.findByCode(code).getPayload());
        }
        assertNotNull(saved);
        assertEquals(4, saved.getPuzzleGroupInfoMap().size());
        assertEquals(2, saved.getPuzzleSubInfos().length);

        // the game screen's shock tool writes the setting that the board reads before it vibrates
        boolean shock = GameConfig.isShock();
        activity.findViewById(R.id.iv_shock).performClick();
        assertEquals(!shock, GameConfig.isShock());
    }

    @Test
    public void doneOnTheFinishedGameOpensTheWinScreenWithItsTimeAndTheBestTime() throws Exception {
        GameNewActivity activity = startGame(3600);
        RenderParams best = new RenderParams();
        best.setTitle(UUID.randomUUID().toString());
        best.setUrl(image);
        best.setHeight(4);
        best.setWidth(1);
        best.setFileSize(30);
        best.setLanguage(GameConfig.getUserCode());
        GameConfigDao.insert(best);
        activity.puzzleView.showFinish();
        String time = ((TextView) activity.findViewById(R.id.tv_finish_time)).getText().toString();
        tap(activity.findViewById(R.id.tv_finish_continue));

        assertTrue(activity.isFinishing());
        Intent win = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameWinActivity.class.getName(), win.getComponent().getClassName());
        GameWinActivity winActivity = Robolectric.buildActivity(GameWinActivity.class, win).setup().get();
        assertTrue(time.startsWith("01:00:"));
        assertEquals(time, ((TextView) winActivity.findViewById(R.id.tv_your_time)).getText().toString());
        assertEquals("00:00:30", ((TextView) winActivity.findViewById(R.id.tv_best_time)).getText().toString());
    }

    @Test
    public void aReadyVideoShowsTheCoinOfferAndAWatchedOnePaysItsCoinsOnce() throws Exception {
        IxtafenAd.setAdAdapter(new WatchedVideoAdapter());
        GameNewActivity activity = startGame(0);
        View offer = activity.findViewById(R.id.ll_ad_coin);
        for (int i = 0; i < 100 && offer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, offer.getVisibility());

        int coins = GameConfig.getCoin();
        Thread.sleep(600);
        offer.performClick();
        // a tap on the shade closes the coin dialog before its animation ends
        tap(ShadowDialog.getLatestDialog().findViewById(com.tjbaobao.framework.R.id.ll_index));
        assertEquals(coins + 80, GameConfig.getCoin());
    }
}
