/*
 * Robolectric tests that drive the jigsaw game screen end to end. Each test records a 2×2 game in
 * the store through newGame and opens its screen through screen(), which adds it to a static list
 * so closeScreens can destroy it afterwards. The tests wait for asynchronous work by idling the
 * main looper and sleeping in real time: cutting pieces, saving the board, animations, and the
 * app's real-time double-tap guard. Drags are built from synthetic touch events, with coordinates
 * computed from the view's private fields read by reflection. GameConfig settings such as the
 * first-game flag, coins and hints are shared state, so each test sets the ones it relies on.
 */
package com.ixtafen.puzzle.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.SkuDetails;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxStandIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.ads.AdsManager;
import com.ixtafen.puzzle.entity.game.PuzzleConfigInfo;
import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.ixtafen.puzzle.ui.game.PuzzleViewNew;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;
import com.tjbaobao.framework.utils.ValueTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.model.RenderParams;
import app.puzzle.AppPaths;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameNewActivityTest {

    /** The game screens that a test opened. */
    private static final List<ActivityController<GameNewActivity>> screens = new ArrayList<>();

    /** Closes them: a screen left open keeps its play timer writing to the store after the test. */
    @After
    public void closeScreens() {
        // Screens that a test destroyed itself, such as those in the banner test, are skipped.
        for (ActivityController<GameNewActivity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        // The list is static, so it is cleared here to stop controllers from carrying over into
        // the next test.
        screens.clear();
    }

    /** A game screen for the intent, to be closed after the test. */
    private static ActivityController<GameNewActivity> screen(Intent intent) {
        ActivityController<GameNewActivity> controller = Robolectric.buildActivity(GameNewActivity.class, intent);
        // The controller is registered before setup, so it is closed even when setup or a later
        // assertion throws.
        screens.add(controller);
        return controller;
    }

    /** The program's ad layer, started as the launch flow starts it, with a video the network has. */
    private static void watchableVideo(GameNewActivity activity) {
        AdsManager.INSTANCE.initialize(activity);
        MaxStandIn.fill(activity.getString(R.string.sdkX_videoId), "AppLovin", 0.02);
    }

    private static Intent newGame() {
        return newGame(0);
    }

    /**
     * A 2×2 game on a 200 px picture, played for the given seconds so far, recorded as
     * GameMainActivity records it; the extras it gives.
     */
    private static Intent newGame(int seconds) {
        // The framework and the activity provider get the application before the store or any file
        // is touched.
        BaseApplication.init(RuntimeEnvironment.getApplication());
        app.sdk.ActivityProvider.init(RuntimeEnvironment.getApplication());
        // Random codes keep each call's picture file and record apart from those of every other
        // call.
        String image = UUID.randomUUID().toString();
        String code = UUID.randomUUID().toString();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), image + ".jpg");
        // A blank picture is enough, because only its 200 px size matters to the cut.
        ImageUtil.saveBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), file.getPath());
        RenderParams record = new RenderParams();
        record.setCode(code);
        record.setImageCode(image);
        // The size is 4 pieces, from 2 rows times 2 columns, matching the extras below.
        record.setPuzzleSize(4);
        record.setPuzzleRow(2);
        record.setPuzzleCol(2);
        // The recorded seconds become the play timer's start, as the wake-lock test checks with
        // 500.
        record.setGameTime(seconds);
        record.setUserCode(GameConfig.getUserCode());
        GameConfigDao.insert(record);
        // The extras mirror the record: the config path is the config directory plus the puzzle
        // code and ".config".
        return new Intent(RuntimeEnvironment.getApplication(), GameNewActivity.class)
                .putExtra("numRow", 2).putExtra("numCol", 2).putExtra("bmpPath", file.getPath())
                .putExtra("bmpCode", image).putExtra("puzzleConfigPath", AppPaths.configDir + code + ".config")
                .putExtra("puzzleCode", code);
    }

    /** Opens the game and waits until its pieces are cut or loaded and have flown into the tray. */
    private static GameNewActivity open(Intent intent) throws InterruptedException {
        GameNewActivity activity = screen(intent).setup().get();
        // This polls at most 200 times 20 ms, about 4 s of real time, for the private isReady
        // flag, and idles the main looper each round so that work posted to it can run.
        for (int i = 0; i < 200 && !(boolean) ReflectionHelpers.getField(activity, "isReady"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Advancing the looper clock by 3 s lets the fly-in animations finish before the tray is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static float field(Object view, String name) {
        // The boxed Float is unboxed here, so a missing or null field throws instead of returning
        // 0.
        return ReflectionHelpers.<Float>getField(view, name);
    }

    /** The unfixed groups that lie in the tray, ready to be picked up, the topmost first. */
    private static List<PuzzleGroupInfo> trayGroups(PuzzleViewNew view) {
        List<PuzzleGroupInfo> tray = new ArrayList<>();
        for (PuzzleGroupInfo group : ReflectionHelpers.<List<PuzzleGroupInfo>>getField(view, "groups")) {
            // A tray group is one not taken out, whose fly-in animation has started and has ended,
            // and that is not hidden.
            if (!group.isOut && group.isAnim && !group.isAnimRun && !group.isHide) {
                // Inserting at index 0 reverses the view's order, so the group last in the view's
                // list comes first.
                tray.add(0, group);
            }
        }
        return tray;
    }

    private static int fixedGroupsSaved(String code) {
        // With no saved board yet, the count is 0, so callers can poll before the first save
        // lands.
        PuzzleConfigInfo saved = (PuzzleConfigInfo) ValueTools.getObject(GameConfigDao.findByCode(code).getConfigData());
        int fixed = 0;
        for (PuzzleGroupInfo group : saved == null ? new ArrayList<PuzzleGroupInfo>() : saved.getPuzzleGroupInfoList()) {
            fixed += group.isFixed() ? 1 : 0;
        }
        return fixed;
    }

    private static void touch(PuzzleViewNew view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Picks a one-piece group up in the tray and drags it, in 40 small moves, to where the finger
     * holds it over its cell (the piece rides 30 dp above the finger); returns that finger
     * position, the finger still down.
     */
    private static float[] dragOverItsCell(PuzzleViewNew view, PuzzleGroupInfo group) {
        float viewScale = field(view, "viewScale"), zoom = field(view, "zoom");
        PointF start = group.getCenterPointF();
        PuzzleSubInfo piece = group.values().get(0);
        // The cell's centre in board units is the board origin plus the column times the base
        // piece size, minus the tab margin scaled by the piece size, plus half the piece bitmap.
        float cellX = field(view, "boardLeft") + piece.numCol * piece.basePuzzleSize
                - PuzzleSubInfo.TAB_MARGIN * piece.puzzleSize + piece.getBitmapSize() / 2;
        float cellY = field(view, "boardTop") + piece.numRow * piece.basePuzzleSize
                - PuzzleSubInfo.TAB_MARGIN * piece.puzzleSize + piece.getBitmapSize() / 2;
        // The pick-up point scales the group centre by viewScale alone, while the target also
        // removes the pan (transX, transY) and applies the zoom.
        float x0 = start.x * viewScale, y0 = start.y * viewScale;
        float x1 = (cellX - field(view, "transX")) * viewScale * zoom;
        // The finger must end 30 dp below the cell, because the dragged piece rides 30 dp above
        // it.
        float y1 = (cellY - field(view, "transY")) * viewScale * zoom + Tools.dpToPx(30);
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // The moves interpolate linearly, and step 40 lands exactly on (x1, y1).
        for (int i = 1; i <= 40; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 40, y0 + (y1 - y0) * i / 40);
        }
        return new float[]{x1, y1};
    }

    @Test
    public void aDragOfManySmallMovesKeepsThePieceAboveTheFingerAndSnapsItIntoPlace() throws Exception {
        Intent intent = newGame();
        // This is not the first game, so no tutorial covers the board and open() waits on isReady.
        GameConfig.setFirstGame(false);
        GameNewActivity activity = open(intent);
        PuzzleViewNew view = activity.puzzleView;
        PuzzleGroupInfo group = trayGroups(view).get(0);

        float[] finger = dragOverItsCell(view, group);
        float scale = field(view, "viewScale") * field(view, "zoom");
        PointF center = group.getCenterPointF();
        // When mapped back to the screen, the piece centre sits at the finger's x and 30 dp above
        // its y, within 1 px.
        assertEquals(finger[0], (center.x - field(view, "transX")) * scale, 1f);
        assertEquals(finger[1] - Tools.dpToPx(30), (center.y - field(view, "transY")) * scale, 1f);
        touch(view, MotionEvent.ACTION_UP, finger[0], finger[1]);
        assertTrue(group.isFixed());
        // One of the 4 pieces is fixed, so progress is 1/4 = 0.25.
        assertEquals(0.25f, view.getProgress(), 0f);
    }

    @Test
    public void twoQuickPlacementsAreKeptWhenLeavingThroughTheExitDialog() throws Exception {
        Intent intent = newGame();
        GameConfig.setFirstGame(false);
        GameNewActivity activity = open(intent);
        // The two topmost tray groups are placed one after the other.
        for (PuzzleGroupInfo group : trayGroups(activity.puzzleView).subList(0, 2)) {
            float[] finger = dragOverItsCell(activity.puzzleView, group);
            touch(activity.puzzleView, MotionEvent.ACTION_UP, finger[0], finger[1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the snap, well within the save's 1 s
        }
        // Two of the 4 pieces are fixed, so progress is 0.5.
        assertEquals(0.5f, activity.puzzleView.getProgress(), 0f);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog shows and starts its save
        Dialog exit = ShadowDialog.getLatestDialog();
        Thread.sleep(600); // past the double-tap guard
        exit.findViewById(R.id.ll_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        // the board is written on a thread of its own: wait for the saved pieces before reopening
        String code = intent.getStringExtra("puzzleCode");
        // This polls for up to about 4 s until the stored board holds both fixed groups.
        for (int i = 0; i < 200 && fixedGroupsSaved(code) < 2; i++) {
            Thread.sleep(20);
        }

        // A fresh screen for the same intent reads the saved board back, so its progress must
        // again be 0.5.
        assertEquals(0.5f, open(intent).puzzleView.getProgress(), 0f);
    }

    /** Opens a game as the first one and waits until it is cut (the tutorial shows). */
    private static GameNewActivity startGame(Intent intent) throws Exception {
        return startGame(screen(intent));
    }

    private static GameNewActivity startGame(ActivityController<GameNewActivity> controller) throws Exception {
        // The first-game flag makes the tutorial appear, and startGame waits on that instead of on
        // isReady.
        GameConfig.setFirstGame(true);
        GameNewActivity activity = controller.setup().get();
        // the first game shows the tutorial once the pieces are cut
        for (int i = 0; i < 200 && activity.noviceView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The tutorial must have shown within the roughly 4 s of polling.
        assertEquals(View.VISIBLE, activity.noviceView.getVisibility());
        return activity;
    }

    /** Taps a view once the app's double-tap guard (real time) has let go; lets the main thread run. */
    private static void tap(View view) throws InterruptedException {
        // The guard measures real time, which the looper clock does not advance, so this sleep is
        // real.
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void loadsASmallPuzzleFromALocalImageAndSavesItInItsRecord() throws Exception {
        Intent intent = newGame();
        String code = intent.getStringExtra("puzzleCode");
        GameNewActivity activity = startGame(intent);
        // No piece has been placed yet.
        assertEquals(0f, activity.puzzleView.getProgress(), 0f);

        activity.puzzleView.saveDebounced(true);
        PuzzleConfigInfo saved = null;
        // This polls for up to 100 times 20 ms until the record holds config data.
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            saved = (PuzzleConfigInfo) ValueTools.getObject(GameConfigDao.findByCode(code).getConfigData());
        }
        assertNotNull(saved);
        // One group is saved for each of the 4 pieces.
        assertEquals(4, saved.getPuzzleGroupInfoMap().size());
        assertEquals(2, saved.getPuzzleSubInfos().length);

        // the game screen's shock tool writes the setting that the board reads before it vibrates
        boolean shock = GameConfig.isShock();
        // A click flips the setting, so it must come back as the opposite of the value read before
        // it.
        activity.findViewById(R.id.iv_shock).performClick();
        assertEquals(!shock, GameConfig.isShock());
    }

    @Test
    public void doneOnTheFinishedGameOpensTheWinScreenWithItsTimeAndTheBestTime() throws Exception {
        // 3600 seconds is one hour, so the shown time starts with "01:00:".
        Intent intent = newGame(3600);
        GameNewActivity activity = startGame(intent);
        // A second finished record (state 1) for the same picture and size, at 30 s, becomes the
        // best time.
        RenderParams best = new RenderParams();
        best.setCode(UUID.randomUUID().toString());
        best.setImageCode(intent.getStringExtra("bmpCode"));
        best.setPuzzleSize(4);
        best.setState(1);
        best.setGameTime(30);
        best.setUserCode(GameConfig.getUserCode());
        GameConfigDao.insert(best);
        activity.puzzleView.showFinish();
        String time = ((TextView) activity.findViewById(R.id.tv_finish_time)).getText().toString();
        // Continue opens the win screen, which receives the time shown on the finish panel.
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
        GameNewActivity activity = startGame(newGame());
        watchableVideo(activity);
        View offer = activity.findViewById(R.id.ll_ad_coin);
        // This waits up to about 2 s for the offer to appear once a video is ready.
        for (int i = 0; i < 100 && offer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, offer.getVisibility());

        int coins = GameConfig.getCoin();
        // This waits out the double-tap guard before the first click.
        Thread.sleep(600);
        offer.performClick();
        // a tap on the shade closes the coin dialog before its animation ends
        tap(ShadowDialog.getLatestDialog().findViewById(com.tjbaobao.framework.R.id.ll_index));
        // A watched video pays 80 coins, and because the shade tap closes the dialog, the payment
        // is counted once.
        assertEquals(coins + 80, GameConfig.getCoin());
        // the paid offer goes until the interval has passed
        assertEquals(View.INVISIBLE, offer.getVisibility());
        assertFalse(offer.isClickable());
    }

    // The ad component follows the screens of the application it started with: a sandbox of its own
    // starts it with this test's (see LaunchFlowTest).
    @Test
    @Config(instrumentedPackages = "com.applovin.mediation.ads")
    public void eachGameScreenShowsTheBannerItAsksForAfterAnEarlierOneClosed() throws Exception {
        // The remote config default turns the banner on; a second loop round checks a screen
        // opened after the first one was destroyed.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("banner_ad", "1"));
        for (int game = 0; game < 2; game++) {
            ActivityController<GameNewActivity> controller = screen(newGame());
            AdsManager.INSTANCE.initialize(controller.get());
            MaxStandIn.fill(controller.get().getString(R.string.sdkX_bannerId), "AppLovin", 0.001);
            GameNewActivity activity = startGame(controller);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The banner is the last child added to the content frame.
            View banner = content.getChildAt(content.getChildCount() - 1);
            assertTrue(banner instanceof MaxAdView);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Destroying the screen here lets the next round open after it has closed, and
            // closeScreens then skips it.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theScreenStaysOnWhileTheGameShowsAndAnUnrecordedPuzzleCountsItsTimeFromZero() throws Exception {
        // The nested timer class is looked up by its binary name in order to read its static
        // counter.
        Class<?> playTime = Class.forName(GameNewActivity.class.getName() + "$PlayTimeTask");
        screen(newGame(500)).setup();
        // The recorded 500 s carries over into the counter, which may already have ticked past it.
        assertTrue((int) ReflectionHelpers.getStaticField(playTime, "playSeconds") >= 500);
        Intent intent = newGame();
        // Deleting the record leaves the puzzle unrecorded, so the counter has to restart near
        // zero.
        GameConfigDao.deleteByCode(intent.getStringExtra("puzzleCode"));
        ActivityController<GameNewActivity> controller = screen(intent).setup();
        assertTrue((int) ReflectionHelpers.getStaticField(playTime, "playSeconds") < 5);
        // The wake lock is held while the screen is resumed and released on pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void hintDialogShowsThePriceThatTheStoreGivesAndAWatchedVideoRefillsThreeHints() throws Exception {
        BillingStandIn.reset();
        // The billing client is given a detail for the hint product, carrying the price that the
        // dialog must show.
        BillingStandIn.addSkuDetails(new SkuDetails("{\"productId\":\"jigsaw.tip\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        // With zero hints, a tap on the hint tool opens the purchase dialog.
        GameConfig.setTipToolNum(0);
        GameNewActivity activity = startGame(newGame());
        activity.findViewById(R.id.iv_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue);
        assertEquals("$0.99", price.getText().toString());

        watchableVideo(activity);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_continue_ad));
        // The watched video sets the hint count from 0 to 3.
        assertEquals(3, GameConfig.getTipToolNum());
    }
}
