package com.ixtafen.puzzle.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.lib.billing.BillingApi;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.puzzle.activity.PrivacyPolicyActivity;
import com.ixtafen.puzzle.activity.game.GameNewActivity;
import com.ixtafen.puzzle.ui.main.ImageCupNewView;
import com.ixtafen.puzzle.activity.shop.SubscribeActivity;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;


import com.applovin.mediation.ads.MaxStandIn;

import app.model.AdCreative;
import app.model.RenderParams;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.score.ImageDao;

@RunWith(RobolectricTestRunner.class)
public class IndexSetActivityTest {
    /**
     * The app's files folder, which holds the records' index images and config paths.
     */
    private File folder;

    @Before
    public void setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        folder = RuntimeEnvironment.getApplication().getFilesDir();
        // Picasso takes its context from its provider, which the test runner does not start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The database outlives a test; each test starts with no games.
        for (RenderParams game : GameConfigDao.findAll()) {
            GameConfigDao.deleteByCode(game.getCode());
        }
        BillingStandIn.reset();
    }

    /** An image row (type "free" or "vip") and a game on it, as GameMainActivity records them. */
    private RenderParams record(String code, String type, int state, int seconds, float progress) throws Exception {
        // Each call gets a new random image code, so two records never share an image row.
        String image = UUID.randomUUID().toString();
        File index = new File(folder, code + ".png");
        try (FileOutputStream out = new FileOutputStream(index)) {
            // A blank 40 x 30 PNG is written as the game's index image; the delete test checks
            // that this file is removed.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AdCreative creative = new AdCreative();
        creative.setCode(image);
        creative.setPath(index.getPath());
        creative.setType(type);
        creative.setUserCode(GameConfig.getUserCode());
        ImageDao.insert(creative);
        RenderParams game = new RenderParams();
        game.setCode(code);
        game.setImageCode(image);
        game.setState(state);
        // 20 pieces, laid out as 4 rows by 5 columns.
        game.setPuzzleSize(20);
        game.setPuzzleRow(4);
        game.setPuzzleCol(5);
        game.setGameTime(seconds);
        game.setGameProgress(progress);
        game.setIndexPath(index.getPath());
        // Only the path is set here; the config file itself is created only where a test needs it.
        game.setConfigPath(new File(folder, code + ".config").getPath());
        game.setUserCode(GameConfig.getUserCode());
        GameConfigDao.insert(game);
        return game;
    }

    /**
     * The list is measured and laid out at 720 x 1280 so that the RecyclerView binds its rows and
     * findViewHolderForAdapterPosition returns holders. Tests call it again after a tab change or
     * a delete to pick up the new contents.
     */
    private static RecyclerView list(IndexSetActivity activity) {
        RecyclerView list = activity.findViewById(R.id.fl_works).findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** Taps a view once the app's double-tap guard (real time) has let go; lets the main thread run. */
    private static void tap(View view) throws InterruptedException {
        // Because each tap waits first, two taps made through this helper never fall inside the
        // guard's window.
        Thread.sleep(600);
        view.performClick();
        // Two seconds of looper time run posted work such as dialogs and list updates.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads the text of the given view id in a bound row, so the row must already be laid out
     * through list.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachGameInItsTabWithProgressAndTime() throws Exception {
        record("paused", "free", 0, 0, 0.456f);
        record("done", "free", 1, 3725, 1f);
        IndexSetActivity activity = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        RecyclerView continueList = list(activity);
        // The finished game is not in the continue tab, so that list has a single row.
        assertEquals(1, continueList.getAdapter().getItemCount());
        // Progress 0.456 shows as 46%, so the percentage is rounded rather than cut off at 45.
        assertEquals("46%", text(continueList, 0, R.id.tv_time));
        // The number shown is the puzzle size the record was written with.
        assertEquals("20", text(continueList, 0, R.id.tv_number));
        tap(activity.findViewById(R.id.tv_tab_finished));
        RecyclerView finishedList = list(activity);
        assertEquals(1, finishedList.getAdapter().getItemCount());
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
        assertEquals("01:02:05", text(finishedList, 0, R.id.tv_time));
    }

    @Test
    public void aGameWithNoPictureRecordOrIndexImageIsStillListed() {
        // The image code names no image row and no index path is set, yet the row must still bind.
        RenderParams game = new RenderParams();
        game.setCode("no picture");
        game.setImageCode(UUID.randomUUID().toString());
        game.setPuzzleSize(20);
        game.setUserCode(GameConfig.getUserCode());
        GameConfigDao.insert(game);
        IndexSetActivity activity = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        RecyclerView continueList = list(activity);
        assertEquals(1, continueList.getAdapter().getItemCount());
        assertNotNull(continueList.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void deleteRemovesTheTappedRowAndItsFiles() throws Exception {
        record("first", "free", 0, 0, 0.2f);
        RenderParams second = record("second", "free", 0, 10, 0.5f);
        record("third", "free", 0, 0, 0.7f);
        // The config file is created so the test can check that delete removes it too.
        new File(second.getConfigPath()).createNewFile();
        IndexSetActivity activity = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        RecyclerView continueList = list(activity);
        // The newest record shows first, so "second" is the middle row.
        tap(continueList.findViewHolderForAdapterPosition(1).itemView);
        Dialog start = ShadowDialog.getLatestDialog();
        assertTrue(start.isShowing());
        // a double tap on the delete icon opens one confirmation
        int shown = ShadowDialog.getShownDialogs().size();
        Thread.sleep(600);
        start.findViewById(R.id.iv_del).performClick();
        // The second click comes at once, inside the guard window, and must not open a second
        // confirmation.
        start.findViewById(R.id.iv_del).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Confirms the delete in the framework's dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(com.tjbaobao.framework.R.id.bt_continue));

        assertNull(GameConfigDao.findByCode("second"));
        assertFalse(new File(second.getIndexPath()).exists());
        assertFalse(new File(second.getConfigPath()).exists());
        continueList = list(activity);
        // The two remaining rows keep newest-first order: "third" at 70%, then "first" at 20%.
        assertEquals(2, continueList.getAdapter().getItemCount());
        assertEquals("70%", text(continueList, 0, R.id.tv_time));
        assertEquals("20%", text(continueList, 1, R.id.tv_time));
    }

    @After
    public void tearDown() {
        BillingStandIn.reset();
    }

    @Test
    public void lockedImageIsUnlockedByAWatchedVideo() throws Exception {
        RenderParams game = record("locked", "vip", 0, 0, 0.3f);
        // consent was given on an earlier start: the launch flow goes straight on to the ads
        RuntimeEnvironment.getApplication().getSharedPreferences(".ads", 0).edit().putBoolean("isAcceptPolicy", true).commit();
        IndexSetActivity activity = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        // A video is made available for the unit id in R.string.sdkX_videoId, so the unlock dialog
        // can offer it.
        MaxStandIn.fill(activity.getString(R.string.sdkX_videoId), "AppLovin", 0.02);
        RecyclerView continueList = list(activity);
        // The lock tip is visible on a "vip" row before it is unlocked.
        assertEquals(View.VISIBLE, continueList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_tip_subs).getVisibility());
        tap(continueList.findViewHolderForAdapterPosition(0).itemView);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        tap(unlock.findViewById(R.id.bt_continue_ad));
        // After the video, the image row's state reads back from the database as 1.
        assertEquals(1, ImageDao.findByCode(game.getImageCode()).getState());
    }

    /** With no video to watch, a tap on the locked row opens the subscription screen. */
    private static SubscribeActivity subscriptionScreen(IndexSetActivity home) throws Exception {
        // Initialised with the application before the tap that leads to the subscription screen.
        app.sdk.ActivityProvider.init(RuntimeEnvironment.getApplication());
        tap(list(home).findViewHolderForAdapterPosition(0).itemView);
        // The subscription screen is built from the intent the home screen started; Robolectric
        // does not start it on its own.
        return Robolectric.buildActivity(SubscribeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps the weekly subscription; gives the response code that the purchase ends with. */
    private static int subscribe(SubscribeActivity screen) {
        // Integer.MIN_VALUE marks that no purchase callback came, so a flow that never reports
        // back fails the assertion instead of passing as some real code.
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        BillingEasyListener listener = new BillingEasyListener() {
            @Override
            public void onPurchases(BillingEasyResult result, List<PurchaseInfo> list) {
                code.set(result.responseCode);
            }
        };
        // The listener is registered on the static BillingApi and removed after the item tap, so
        // it does not outlive this call.
        BillingApi.addBillingListener(listener);
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Row 0 of the product list was tapped above; the looper runs until the purchase flow has
        // reported through onPurchases.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BillingApi.removeBillingListener(listener);
        return code.get();
    }

    /** The lock on the first row of a home screen started anew. */
    private static int lockOnANewHomeScreen() {
        // A new activity reads the subscription state afresh instead of reusing the screen that is
        // already open.
        RecyclerView list = list(Robolectric.buildActivity(IndexSetActivity.class).setup().get());
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_tip_subs).getVisibility();
    }

    @Test
    public void unpaidSubscribingLeavesTheLockedPuzzleLocked() throws Exception {
        record("locked", "vip", 0, 0, 0.3f);
        // Registers "weekly_a" as a subscription product so that the purchase flow finds the item.
        BillingStandIn.addSkuDetails(new SkuDetails("{\"productId\":\"weekly_a\",\"type\":\"subs\",\"price\":\"$1.99\"}"));
        SubscribeActivity screen = subscriptionScreen(Robolectric.buildActivity(IndexSetActivity.class).setup().get());
        // the purchase flow runs (the stand-in's user cancels it): not "item unavailable", not "billing not connected"
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, subscribe(screen));
        // A cancelled purchase leaves the subscription flag unset.
        assertFalse(GameConfig.isSubscribe());
        assertEquals(View.VISIBLE, lockOnANewHomeScreen());
    }

    @Test
    public void paidSubscriptionIsFoundAfterSubscribingAndAtANewStart() throws Exception {
        record("locked", "vip", 0, 0, 0.3f);
        BillingStandIn.addSkuDetails(new SkuDetails("{\"productId\":\"weekly_a\",\"type\":\"subs\",\"price\":\"$1.99\"}"));
        SubscribeActivity screen = subscriptionScreen(Robolectric.buildActivity(IndexSetActivity.class).setup().get());
        // paid in the store while the screen is open
        BillingStandIn.addPurchase(BillingClient.SkuType.SUBS, new Purchase(
                "{\"orderId\":\"GPA.2\",\"productId\":\"weekly_a\",\"purchaseToken\":\"t2\"}", ""));
        // The purchase is already in the store when the weekly row is tapped.
        subscribe(screen);
        assertTrue(GameConfig.isSubscribe());
        // The lock is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, lockOnANewHomeScreen());

        // a new start on a new install: no flag yet, and billing connects anew (once a run)
        GameConfig.setSubscribe(false);
        // The private static flag "initialized" is cleared by reflection, so the next
        // SubscribeActivity connects to billing again instead of reusing the earlier connection.
        java.lang.reflect.Field connected = BillingApi.class.getDeclaredField("initialized");
        connected.setAccessible(true);
        ((AtomicBoolean) connected.get(null)).set(false);
        // Just opening the screen, with no tap, must find the stored purchase and set the flag
        // again.
        Robolectric.buildActivity(SubscribeActivity.class).setup();
        assertTrue(GameConfig.isSubscribe());
    }

    @Test
    public void policyEntryOpensItsPage() throws Exception {
        IndexSetActivity activity = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        // The policy entry is in the left menu, which is opened first.
        tap(activity.findViewById(R.id.tv_left_menu));
        tap(activity.findViewById(R.id.tv_policy));
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anImportedPictureCroppedWithTheFreeTicketStartsAGameOfTheChosenSize() throws Exception {
        IndexSetActivity home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        // The import entry starts a gallery pick for a result.
        tap(home.findViewById(R.id.tv_import));
        // the gallery answers with the picked picture
        File picked = new File(folder, UUID.randomUUID() + ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The pick answers RESULT_OK with a file Uri for the picked picture.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the picture is copied on a worker thread before the crop step opens
        ShadowActivity.IntentForResult crop = null;
        // Polls up to 100 times, 20 ms apart, which is about 2 s of real time. The main looper is
        // idled each round so the result of the copy can post.
        for (int i = 0; i < 100 && crop == null; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            crop = shadowOf(home).getNextStartedActivityForResult();
        }
        assertEquals(ImportActivity.class.getName(), crop.intent.getComponent().getClassName());

        ImportActivity importActivity = Robolectric.buildActivity(ImportActivity.class, crop.intent).setup().get();
        ImageCupNewView cropView = importActivity.findViewById(R.id.imageCupView);
        // One frame is drawn so the crop box is fitted before Next, as in ImportActivityTest.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        importActivity.findViewById(R.id.iv_next).performClick();
        Intent sizes = shadowOf(importActivity).getNextStartedActivity();
        ImportFinishActivity finish = Robolectric.buildActivity(ImportFinishActivity.class, sizes).setup().get();
        // the second size of the square crop: 6 x 6
        tap(((ViewGroup) finish.findViewById(R.id.gameMainChooseView)).getChildAt(1));
        tap(finish.findViewById(R.id.iv_finish));

        // Results are passed back along the chain by hand: the size step's result goes to the crop
        // step, then the crop step's result goes to the home screen, which then starts the game.
        shadowOf(importActivity).receiveResult(sizes, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        shadowOf(home).receiveResult(crop.intent, shadowOf(importActivity).getResultCode(), shadowOf(importActivity).getResultIntent());
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(GameNewActivity.class.getName(), game.getComponent().getClassName());
        // The chosen size gives 6 rows and 6 columns.
        assertEquals(6, game.getIntExtra("numRow", 0));
        assertEquals(6, game.getIntExtra("numCol", 0));
    }
}
