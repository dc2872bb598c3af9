/*
 * Runs one jigsaw game screen, from loading a puzzle through play to the finished image. initData
 * reads the grid size, image path and puzzle code from the launching intent, and startGame shows a
 * loading dialog whose show listener starts a background thread to set up the puzzle view. When
 * loading finishes, onPuzzleReady runs on the UI thread: it marks the game ready, shows the
 * tutorial on the first game and starts the rewarded-coin timer. A play timer saves elapsed
 * seconds for the puzzle code each second, and the pause dialog stops that timer and saves a
 * snapshot. On a win, the timers stop, the finished image is stored and the record is marked done,
 * while billing listeners grant hint tips.
 */
package com.ixtafen.puzzle.activity.game;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import app.score.GameConfigDao;
import app.score.ImageDao;
import app.model.RenderParams;
import com.ixtafen.puzzle.activity.base.AppGameActivity;
import com.ixtafen.puzzle.activity.main.IndexSetActivity;
import app.dialog.BuyTipDialog;
import app.dialog.LoadingDialog;
import app.dialog.PausedDialog;
import app.dialog.ResultDialog;
import app.dialog.YesNoDialog;
import app.puzzle.AdHelper;
import app.puzzle.ProductIds;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.billing.BillingApi;
import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.puzzle.ui.game.FinishView;
import com.ixtafen.puzzle.ui.game.ImageTipView;
import com.ixtafen.puzzle.ui.game.NoviceTutorialView;
import com.ixtafen.puzzle.ui.game.PuzzleSmallSubView;
import com.ixtafen.puzzle.ui.game.PuzzleSubNewView;
import com.ixtafen.puzzle.ui.game.PuzzleViewNew;
import app.puzzle.GameConfig;
import app.puzzle.AppPaths;
import com.google.android.material.snackbar.Snackbar;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.BaseTimerTask;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.Locale;

public class GameNewActivity extends AppGameActivity {
    PuzzleViewNew puzzleView;
    private LoadingDialog loadingDialog;
    private PausedDialog exitDialog;
    NoviceTutorialView noviceView;
    ImageTipView itv_random;
    ImageTipView itv_tip;
    ImageTipView itv_shock;
    ImageTipView itv_edge;
    ImageTipView itv_save;

    ImageView iv_recovery;
    LinearLayout ll_ads;
    View ll_title_bar;

    FinishView finishView;
    PuzzleSubNewView puzzleSubNewView;

    private boolean firstFocus = true;
    /**
     * Restored from the saved "isWin" key and set on a win. It stops the back key from opening the
     * pause dialog and makes onPuzzleReady show the finish view.
     */
    private boolean isWon = false;
    /**
     * Set true only in onPuzzleReady. Until then, snapshot saving, the pause handling in onPause
     * and the banner in onResume are skipped.
     */
    private boolean isReady = false;
    private int numRow;
    private int numCol;
    private String bmpPath;
    private String bmpCode;
    private String puzzleConfigPath;
    private String puzzleCode;
    /**
     * Set only by the pause dialog's home button. It decides whether closing that dialog finishes
     * the activity or resumes play.
     */
    boolean isExiting = false;
    private LoadGameThread loadThread;
    private PlayTimeTask playTimer;
    private PowerManager.WakeLock wakeLock;

    private BillingListener billingListener;
    private SkuDetailsListener skuListener;
    boolean tipPurchased;
    /**
     * This field is static, so every instance of the screen shares one dialog. It is built only
     * when null and cleared in onDestroy. The static SkuDetailsListener reaches it through this
     * field to set the price label.
     */
    private static BuyTipDialog buyDialog;

    View ll_ad_coin;

    public GameNewActivity() {
        loadThread = new LoadGameThread();
    }

    /**
     * These three defaults apply when the remote "vedio_coins" config leaves a value at 0 or omits
     * it.
     */
    private int adMaxTimes = 3;
    private int adIntervalSec = 30;
    private int adCoinReward = 80;
    /**
     * Stays null until onPuzzleReady creates it, so any code that runs before loading finishes
     * must check for null.
     */
    private AdCoinTask adCoinTask = null;
    /**
     * Records whether the coin button is on screen, so the timer does not post a second show, and
     * posts a hide only when the button is visible.
     */
    private boolean isAdCoinShown = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A screen rebuilt after a win gets its flag back here, and onPuzzleReady later uses it to
        // show the finish view.
        if (savedInstanceState != null) {
            isWon = savedInstanceState.getBoolean("isWin");
        }
        setContentView(R.layout.game_activity_layout);
        ButterKnife.bind(this);
        MobclickAgent.onEvent(getApplicationContext(), getStringById(R.string.um_count_game_main_play));
        // Keys that are missing come back as 0 from optInt, and malformed JSON leaves all four
        // slots at 0. Zero therefore means "not configured" in the steps below.
        int[] results = new int[4];
        String[] names = {"times", "timeinterval", "min", "max"};
        try {
            JSONObject online = new JSONObject(ConfigManager.getString("vedio_coins", "{}"));
            for (int i = 0; i < names.length; i++) {
                results[i] = online.optInt(names[i]);
            }
        } catch (JSONException ignore) {
        }
        adMaxTimes = results[0] == 0 ? adMaxTimes : results[0];
        adIntervalSec = results[1] == 0 ? adIntervalSec : results[1];
        // Picks a reward in [min, max] inclusive. Math.random() is in [0, 1), and truncating it
        // times (max - min + 1) gives 0 to max - min. For example, min 50 and max 100 give 50 +
        // floor(r * 51), which is 50 to 100. When both are 0 the result is 0, and the next line
        // falls back to 80.
        adCoinReward = results[2] + (int) (Math.random() * (results[3] - results[2] + 1));
        adCoinReward = adCoinReward == 0 ? 80 : adCoinReward;
        canShowAd = false;
        initToolIcons();
        Tools.setOnclickBackground(iv_recovery, false);
        finishView.setActivity(this);
        // bindPuzzleViews and the PlayTimeTask below both use puzzleCode, so it must already be
        // read from the intent when this runs.
        bindPuzzleViews();
        ((TextView) findViewById(R.id.tv_ad_coin)).setText(String.format(Locale.getDefault(), "%d", adCoinReward));
        skuListener = new SkuDetailsListener();
        billingListener = new BillingListener();
        BillingApi.addProducts(ProductType.INAPP, ProductIds.getTipId(0));
        BillingApi.addBillingListener(skuListener);
        BillingApi.addBillingListener(billingListener);
        BillingApi.init(this);
        // The finish view's exit action takes the same path as the back key on a finished puzzle.
        finishView.setOnFinishListener(() -> exitGame());
        // The constructor loads the stored play time for this puzzle. The timer then ticks every
        // 1000 ms, starting at once.
        playTimer = new PlayTimeTask(puzzleCode);
        playTimer.startTimer(0, 1000);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // If an extra is missing, the row and column counts default to 0 and the strings to null.
        // Nothing checks them here.
        this.numRow = intent.getIntExtra("numRow", 0);
        this.numCol = intent.getIntExtra("numCol", 0);
        this.bmpPath = intent.getStringExtra("bmpPath");
        this.bmpCode = intent.getStringExtra("bmpCode");
        this.puzzleConfigPath = intent.getStringExtra("puzzleConfigPath");
        this.puzzleCode = intent.getStringExtra("puzzleCode");
        canShowAd = false;
    }

    @Override
    protected void initGameData() {

    }

    @Override
    protected void initGameViews() {

    }

    @Override
    protected void startGame() {
        loadingDialog = new LoadingDialog(this) {
            @Override
            public void onDismissed() {
                super.onDismissed();
            }
        };
        // Loading starts from the show listener, so setup begins only once the dialog is up.
        // startLoading also reads the title bar height, which has a value only after layout.
        loadingDialog.setOnShowListener(dialog -> {
            startLoading();
        });
        // The dialog starts with the play seconds and progress at this moment, and refresh
        // replaces them each time it is reopened.
        exitDialog = new PausedDialog(this, PlayTimeTask.playSeconds, puzzleView.getProgress()) {
            @Override
            public void onDismissed() {
                super.onDismissed();
                // isExiting is set only by the exit button. Any other close resumes the play
                // timer and the coin offer's timer.
                if (isExiting) {
                    puzzleView.releaseResources();
                    if (playTimer != null) {
                        playTimer.stopTimer();
                    }
                    IndexSetActivity.needRefresh = true;
                    GameNewActivity.this.activity.finish();
                    System.gc();
                } else {
                    playTimer.startTimer();
                    if (adCoinTask != null) {
                        adCoinTask.startTimer();
                    }
                }
            }

            @Override
            public void onHomeClick() {
                super.onHomeClick();
                isExiting = true;
                dismiss();
            }
        };
        // Opening the pause dialog stops the clock and saves a snapshot, so paused time is not
        // counted and progress is on disk if the user leaves.
        exitDialog.setOnShowListener(dialog -> {
            if (playTimer != null) {
                playTimer.stopTimer();
            }
            saveProgress();
        });
        // Because the field is static, a second game screen reuses an existing dialog whose
        // callbacks still point to the instance that built it, until onDestroy clears it.
        if (buyDialog == null) {
            buyDialog = new BuyTipDialog(context) {
                @Override
                public void onContinueClick() {
                    super.onContinueClick();
                    GameNewActivity.this.canShowAd = false;
                    BillingApi.purchase(GameNewActivity.this.activity, ProductIds.getTipId(0));
                }

                @Override
                public void onDismissed() {
                    super.onDismissed();
                    GameNewActivity.this.canShowAd = false;
                }

                @Override
                public void onCancelClick() {
                    super.onCancelClick();
                    tipPurchased = true;
                    GameNewActivity.this.canShowAd = false;
                }

                // The reward update is handed to the UI thread because it touches the tip view.
                // The stored tip count is set to 3, not increased by 3.
                @Override
                public void onAdRewarded() {
                    GameNewActivity.this.canShowAd = false;
                    GameNewActivity.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameConfig.setTipToolNum(3);
                            itv_tip.setTipNum(3);
                            GameNewActivity.this.canShowAd = false;
                        }
                    });
                }
            };
        }
        loadingDialog.show();
    }

    /**
     * Puts the board back to its last saved snapshot and logs an analytics event.
     */
    protected void onRecoveryClick() {
        puzzleView.restoreSnapshot();
        MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_reset));
    }

    protected void onTopToolsClick(View view) {
        switch (view.getId()) {
            case R.id.itv_random:
                // The confirmation dialog appears for the first three shuffles while the random
                // tip is enabled, and each time it appears the counter goes up. For example, at
                // count 2 the dialog shows and the count becomes 3, and the next tap shuffles at
                // once.
                int tipNum = GameConfig.getRandomTipCount();
                if (tipNum < 3 && GameConfig.isShowRandomTip()) {
                    GameConfig.setRandomTipCount(tipNum + 1);
                    new YesNoDialog(context,
                            getStringById(R.string.tip_game_random_puzzle),
                            getStringById(R.string.tip_game_random_return),
                            getStringById(R.string.dialog_cancel)) {
                        @Override
                        public void onContinueClick() {
                            super.onContinueClick();
                            puzzleView.resetGroups();
                            MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_random));
                        }
                    }.show();
                } else {
                    puzzleView.resetGroups();
                    MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_random));
                }
                break;
            case R.id.iv_edge:
                // The icon is flipped here and is not read back from the puzzle view, so the two
                // stay in step only if every toggle goes through this case.
                puzzleView.toggleEdge();
                itv_edge.setSelected(!itv_edge.isSelected());
                MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_puzzle));
                break;
            case R.id.iv_save:
                // The toast appears at once, while saveSnapshot writes the image on a background
                // thread.
                saveSnapshot(true);
                Tools.showToast(getStringById(R.string.toast_save_success));
                MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_save));
                break;
            case R.id.iv_shock:
                itv_shock.setSelected(!itv_shock.isSelected());
                // The shock setting is stored as a preference, so it carries over to later games.
                GameConfig.setShock(itv_shock.isSelected());
                if (itv_shock.isSelected()) {
                    Tools.showToast(getStringById(R.string.tip_shock_on));
                } else {
                    Tools.showToast(getStringById(R.string.tip_shock_off));
                }
                break;
            case R.id.iv_tip:
                // With tips left, this toggles the help overlay. At zero, it opens the purchase
                // dialog instead.
                if (GameConfig.getTipToolNum() > 0) {
                    itv_tip.setSelected(!itv_tip.isSelected());
                    puzzleView.toggleHelp();
                } else {
                    buyDialog.show();
                    canShowAd = false;
                }
                break;

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
        }
    }

    @Override
    protected void afterInit() {
        // The win callback is attached here, after setup, so onPuzzleWin runs whenever the puzzle
        // view reports completion.
        puzzleView.setOnPuzzleListener(this::onPuzzleWin);
    }

    private void exitGame() {
        // Sets the static IndexSetActivity.needRefresh flag and releases the finish and puzzle
        // views after finish is called. The null checks cover an exit before the views exist.
        finish();
        IndexSetActivity.needRefresh = true;
        if (finishView != null) {
            finishView.release();
        }
        if (puzzleView != null) {
            puzzleView.releaseResources();
        }
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // A finished puzzle exits at once. An unfinished one refreshes the pause dialog with the
        // current time and progress. If isWon is set but the view is not finished, the back key
        // does nothing.
        if (puzzleView.finished) {
            exitGame();
        } else if (!isWon) {
            exitDialog.refresh(PlayTimeTask.playSeconds, puzzleView.getProgress());
        }
    }

    private void initToolIcons() {
        itv_random.setImageOffId(R.drawable.ic_puzzle_revoke);
        itv_random.setImageOnId(R.drawable.ic_puzzle_revoke);
        itv_tip.setImageOnId(R.drawable.ic_tip_yes);
        itv_tip.setImageOffId(R.drawable.ic_tip_no);
        itv_edge.setImageOnId(R.drawable.ic_edge_yes);
        itv_edge.setImageOffId(R.drawable.ic_edge_no);
        itv_shock.setImageOnId(R.drawable.ic_shock_yes);
        itv_shock.setImageOffId(R.drawable.ic_shock_no);
        itv_shock.setImageOnId(R.drawable.ic_shock_yes);
        itv_shock.setImageOffId(R.drawable.ic_shock_no);

        itv_edge.setShowTip(false);
        // Only the tip tool shows a count badge, taken from the stored tip count.
        itv_tip.setShowTip(true);
        itv_save.setShowTip(false);
        itv_random.setShowTip(false);
        itv_shock.setShowTip(false);

        itv_tip.setTipNum(GameConfig.getTipToolNum());
        // The shock icon image is set straight from the stored preference, before the selected
        // state is synced in startLoading and onPuzzleReady.
        if (GameConfig.isShock()) {
            itv_shock.setImageResource(R.drawable.ic_shock_yes);
        } else {
            itv_shock.setImageResource(R.drawable.ic_shock_no);
        }
    }

    private void bindPuzzleViews() {
        // Hands the toolbar views to the puzzle view so it can update them itself. Both puzzle
        // views get hardware layers.
        puzzleView.setPuzzleCode(puzzleCode);
        puzzleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        puzzleView.setRecovery(iv_recovery);
        puzzleView.setRandom(itv_random);
        puzzleView.setNoviceView(noviceView);
        puzzleView.setFinishView(finishView);
        puzzleView.setIv_edge(itv_edge);
        puzzleView.setIv_tip(itv_tip);
        puzzleSubNewView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The small sub view is attached to the sub view, and the sub view is then attached to the
        // puzzle view.
        puzzleSubNewView.setPuzzleSmallSubView((PuzzleSmallSubView) findViewById(R.id.puzzleSmallSubView));
        puzzleView.setPuzzleSubNewView(puzzleSubNewView);
    }

    private void startLoading() {
        // Runs from the loading dialog's show listener. The banner needs both a non-VIP user and
        // the remote "banner_ad" value 1.
        itv_shock.setSelected(GameConfig.isShock());
        firstFocus = false;
        //启动广告
        if (!GameConfig.isBuyVip() && ConfigManager.getInt("banner_ad", 0) == 1) IxtafenAd.showBanner(this, ll_ads);
        noviceView.setBarHeight(ll_title_bar.getHeight());
        // loadThread is created once in the constructor, and a Java Thread can be started only
        // once, so this must run at most once per activity.
        loadThread.start();
    }

    private void onPuzzleWin() {
        // Stops the clock, sets the finish view's data, writes the result image and then bumps the
        // play count and the stored state. Both the ad flag and the banner are turned off.
        isWon = true;
        canShowAd = false;
        IxtafenAd.hideBanner(this);
        playTimer.stopTimer();
        puzzleView.restoreSnapshot();
        // The piece count is rows times columns, so a 10 by 10 grid passes 100 along with the
        // elapsed seconds.
        finishView.setTimeData(puzzleCode, bmpCode, numRow * numCol, PlayTimeTask.playSeconds);
        playTimer.stopTimer();

        // Writes on the UI thread and recycles the bitmap afterwards. The stored state is then set
        // to 1 for this puzzle code.
        saveResultImage();
        GameConfig.addPlayNumber();
        GameConfigDao.updateState(puzzleCode, 1);
    }

    private void onPuzzleReady() {
        // The first-game flag is cleared before the tutorial is shown, so the tutorial appears on
        // one game only.
        if (GameConfig.isFirstGame()) {
            GameConfig.setFirstGame(false);
            noviceView.invalidate();
            noviceView.setVisibility(View.VISIBLE);
            noviceView.showStep(0);
        } else {
            noviceView.setVisibility(View.INVISIBLE);
        }
        itv_edge.setSelected(puzzleView.isShowEdge());
        itv_shock.setSelected(GameConfig.isShock());
        // Places the recovery button in the bottom-right corner of the puzzle background. With a
        // background 1080 wide and a button 120 wide, the translation is 960.
        iv_recovery.setTranslationX(puzzleView.getPuzzleBGWidth() - iv_recovery.getWidth());
        iv_recovery.setTranslationY(puzzleView.getPuzzleBGHeight() - iv_recovery.getHeight());
        // Ready is set before the coin task starts, which opens snapshot saving and pause handling
        // from here on.
        isReady = true;
        adCoinTask = new AdCoinTask();
        adCoinTask.activity = this;
        adCoinTask.startTimer(0L, 1000L);
        //启动广告
        if (!GameConfig.isBuyVip() && ConfigManager.getInt("banner_ad", 0) == 1 && !puzzleView.finished && isReady) {
            IxtafenAd.showBanner(this, ll_ads);
        }
        // A screen restored after a win shows the finish view once loading completes.
        if (isWon) {
            puzzleView.showFinish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before loading finishes there is no clock to stop and no board to save, so only the wake
        // lock is handled. Once the game is ready, an unfinished game refreshes the pause dialog
        // for when the user returns.
        if (isReady) {
            if (playTimer != null) {
                playTimer.stopTimer();
            }
            if (!isExiting && !puzzleView.finished) {
                exitDialog.refresh(PlayTimeTask.playSeconds, puzzleView.getProgress());
            }

            if (adCoinTask != null) {
                adCoinTask.stopTimer();
            }
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isWin", puzzleView.finished);
    }

    private void saveProgress() {
        saveSnapshot(true);
    }

    /**
     * Saves the puzzle state, then a background thread writes the view's temporary bitmap as the
     * puzzle code plus ".jpg" in the save directory. For example, code "p12" gives the save dir
     * plus "p12.jpg". The image and game records are then pointed at that file.
     */
    private void saveSnapshot(boolean small) {
        if (isReady) {
            puzzleView.saveDebounced(true);
            new Thread(() -> {
                Bitmap tempBitmap = puzzleView.getTempBitmap();
                if (tempBitmap != null) {
                    String childPath = puzzleCode + ".jpg";
                    String path = AppPaths.getSaveDir() + childPath;
                    ImageUtil.saveBitmap(tempBitmap, path);
                    ImageDao.updateIndexPath(bmpCode, path);
                    GameConfigDao.updateIndexPath(puzzleCode, path);
                }
            }).start();
        }
    }

    /**
     * Uses the same file path as saveSnapshot, but writes on the calling thread and recycles the
     * bitmap when done.
     */
    private void saveResultImage() {
        Bitmap tempBitmap = puzzleView.getTempBitmap();
        if (tempBitmap != null) {
            String childPath = puzzleCode + ".jpg";
            String path = AppPaths.getSaveDir() + childPath;
            ImageUtil.saveBitmap(tempBitmap, path);
            ImageDao.updateIndexPath(bmpCode, path);
            GameConfigDao.updateIndexPath(puzzleCode, path);
            tempBitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner returns only for an unfinished, loaded game.
        if (!GameConfig.isSubscribe() && ConfigManager.getInt("banner_ad", 0) == 1 && !puzzleView.finished && isReady) {
            IxtafenAd.showBanner(this, ll_ads);
        }
        try {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            if (pm != null) {
                // A new wake lock is taken on each resume and released in onPause. It keeps the
                // screen on but dimmed for at most ten minutes. Any failure here is ignored.
                wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE, "DPA");
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        } catch (Exception ignore) {
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        IxtafenSdk.onDestroy(this);
        // gives the banner up, so that the next game screen gets one of its own
        IxtafenAd.hideBanner(this);
        // The billing listeners are removed and nulled, and both timers stopped, so no callback or
        // tick reaches this screen after it is destroyed.
        BillingApi.removeBillingListener(billingListener);
        BillingApi.removeBillingListener(skuListener);
        billingListener = null;
        skuListener = null;
        if (adCoinTask != null) {
            adCoinTask.stopTimer();
        }
        if (playTimer != null) {
            playTimer.stopTimer();
        }
        loadingDialog = null;
        exitDialog = null;
        // Clearing the shared static dialog means the next game screen builds its own.
        buyDialog = null;
    }

    protected void onADClick() {
        // Ignores rapid repeat taps and does nothing when no rewarded video is loaded.
        if (Tools.cantOnclik()) {
            return;
        }
        if (!AdHelper.hasVideo()) {
            return;
        }
        AdHelper.showVideo(rewarded -> {
            if (rewarded) {
                // The reward dialog is built on the UI thread. The coins are credited only when it
                // closes.
                GameNewActivity.this.activity.runOnUiThread(() -> {
                    new ResultDialog(GameNewActivity.this.context, adCoinReward) {
                        @Override
                        public void onDismissed() {
                            super.onDismissed();
                            GameConfig.addCoins(adCoinReward);
                            adCoinTask.hideAdCoin();
                            // The coin offer is shown only by adCoinTask, which play start creates.
                            adCoinTask.timesShown++;
                            // Resetting elapsed restarts the wait, so the next offer comes only
                            // after adIntervalSec more ticks.
                            adCoinTask.elapsed = 0;
                            adCoinTask.startTimer(0L, 1000L);
                        }
                    }.show();
                });
            }
        });
    }

    /**
     * Does the same as the back key for an unfinished game, but ignores rapid taps and never
     * exits.
     */
    protected void onBackClick() {
        if (Tools.cantOnclik())
            return;
        if (!puzzleView.finished)
            exitDialog.refresh(PlayTimeTask.playSeconds, puzzleView.getProgress());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage permission for sharing, and a grant result of 0 is
        // PERMISSION_GRANTED. If permission is denied and Android will not show the rationale
        // again, a snackbar links to this app's system settings page.
        if (requestCode == 1) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == 0) {
                finishView.shareImage();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(finishView, getString(R.string.shape_permissions_tip), Snackbar.LENGTH_LONG).setAction(getString(R.string.shape_setting), (View view) -> {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }).show();
            }
        }
    }

    /**
     * Sets up the puzzle off the UI thread. The progress listener is attached before setupPuzzle
     * so the first progress reports reach the dialog.
     */
    private class LoadGameThread extends Thread {
        @Override
        public void run() {
            setName("LoadGameThread");
            puzzleView.setOnLoadingProgress(new LoadProgressListener());
            puzzleView.setupPuzzle(bmpPath, numRow, numCol, puzzleConfigPath);
        }
    }

    private class LoadProgressListener implements PuzzleViewNew.LoadingListener {
        @Override
        public void onProgress(float progress) {
            // Progress reports come from the loading thread, so the dialog update is posted to the
            // UI thread. The null check covers a dialog cleared in onDestroy.
            activity.runOnUiThread(() -> {
                if (loadingDialog != null) {
                    loadingDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onFinish() {
            // Dismisses the loading dialog and calls onPuzzleReady on the UI thread, in that
            // order.
            handler.post(() -> {
                loadingDialog.dismiss();
                onPuzzleReady();
            });
        }
    }

    /**
     * Counts seconds between rewarded-video offers and caps the offers per activity. Each tick
     * either counts toward the interval, shows the coin button once a video is available, or hides
     * it once the cap is reached. The timer stops itself after posting the show, and the reward
     * dialog's close hides the button and restarts it with elapsed reset to 0.
     */
    private class AdCoinTask extends BaseTimerTask {
        /**
         * Counts ticks, which are seconds, since the last reward, and only while timesShown is
         * above 0.
         */
        private long elapsed;
        /**
         * Incremented when the reward dialog closes. Once it reaches adMaxTimes, ticks only hide
         * the button.
         */
        private int timesShown;
        GameNewActivity activity;

        @Override
        public void run() {
            // after the first reward, wait for the interval before offering the video again
            if (timesShown != 0 && elapsed < activity.adIntervalSec) {
                elapsed++;
            } else if (timesShown < activity.adMaxTimes) {
                if (AdHelper.hasVideo()) {
                    if (!activity.isAdCoinShown) {
                        activity.handler.post(this::showAdCoin);
                    }
                    // Stopping here keeps the button from being re-posted every second while it is
                    // already visible. A completed reward or resumed play restarts it.
                    stopTimer();
                } else if (activity.isAdCoinShown) {
                    activity.handler.post(this::hideAdCoin);
                }
            } else if (activity.ll_ad_coin.getVisibility() == View.VISIBLE) {
                activity.handler.post(this::hideAdCoin);
            }
        }

        private void showAdCoin() {
            // Slides the button in from its own width off to the right, easing to a stop over 550
            // ms.
            TranslateAnimation animation = new TranslateAnimation(activity.ll_ad_coin.getWidth(), 0, 0, 0);
            animation.setDuration(550);
            animation.setInterpolator(new DecelerateInterpolator(2f));
            animation.setFillAfter(true);
            activity.ll_ad_coin.setAnimation(animation);
            activity.ll_ad_coin.startAnimation(animation);
            activity.ll_ad_coin.setClickable(true);
            activity.ll_ad_coin.setVisibility(View.VISIBLE);
            activity.isAdCoinShown = true;
        }

        private void hideAdCoin() {
            TranslateAnimation animation = new TranslateAnimation(0, activity.ll_ad_coin.getWidth(), 0, 0);
            animation.setDuration(550);
            animation.setInterpolator(new DecelerateInterpolator(2f));
            animation.setFillAfter(true);
            activity.ll_ad_coin.setAnimation(animation);
            activity.ll_ad_coin.startAnimation(animation);
            activity.ll_ad_coin.setClickable(false);
            // INVISIBLE keeps the button's layout size, so getWidth stays non-zero for the next
            // slide-in.
            activity.ll_ad_coin.setVisibility(View.INVISIBLE);
            activity.isAdCoinShown = false;
        }
    }

    private static class PlayTimeTask extends BaseTimerTask {
        /**
         * This field is static, so the pause dialog and win handling read it without a task
         * instance. Each new task resets it from the stored record.
         */
        public static int playSeconds = 0;
        private String puzzleCode;

        PlayTimeTask(String puzzleCode) {
            this.puzzleCode = puzzleCode;
            RenderParams record = GameConfigDao.findByCode(puzzleCode);
            // With no stored record, the count starts again from 0.
            if (record != null) {
                playSeconds = record.getGameTime();
            } else {
                playSeconds = 0;
            }
        }

        @Override
        public void run() {
            // Every tick writes the new total to storage, so a killed process loses at most one
            // second.
            playSeconds++;
            GameConfigDao.updateGameTime(puzzleCode, playSeconds);
        }
    }

    private class BillingListener implements BillingEasyListener {

        public void onBillingReady() {

        }

        @Override
        public void onPurchases(BillingEasyResult result, final List<PurchaseInfo> purchases) {
            // Failed results, and purchases that do not include the tip product, grant nothing. A
            // matching purchase sets the stored tip count to 20, not increases it by 20.
            if (!result.isSuccess || !hasCompletedPurchase(purchases)) {
                return;
            }
            GameConfig.setTipToolNum(20);
            itv_tip.setTipNum(20);
        }

        private boolean hasCompletedPurchase(List<PurchaseInfo> purchases) {
            // A null list counts as no purchase. Otherwise it is true once any product in any
            // purchase matches the tip product id.
            if (purchases == null) {
                return false;
            }
            for (PurchaseInfo purchase : purchases) {
                for (ProductConfig product : purchase.getProductList()) {
                    if (ProductIds.getTipId(0).equals(product.getCode())) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void onBillingError(int billingResponseCode) {

        }
    }

    /**
     * This class is static, so it reaches the purchase dialog only through the static buyDialog
     * field. Either way the null check skips labelling when no dialog exists.
     */
    private static class SkuDetailsListener implements BillingEasyListener {
        @Override
        public void onQueryProduct(BillingEasyResult result, List<ProductConfig> list) {
            if (!result.isSuccess) {
                // A failed query labels the buy button "BUY". A successful query with an empty
                // list changes nothing.
                onSkuError(result.responseCode);
            } else if (list.isEmpty()) {
                onSkuEmpty();
            }
        }

        public void onSkuDetails(List<SkuDetails> skuList) {
            // Every in-app entry sets the price label, so with several entries the last one wins.
            for (SkuDetails details : skuList) {
                if (details.getType().equals(BillingClient.SkuType.INAPP)) {
                    if (buyDialog != null) {
                        buyDialog.setContinueLabel(details.getPrice());
                    }
                }
            }

        }

        public void onSkuEmpty() {
        }

        public void onSkuError(int errorCode) {
            if (buyDialog != null) {
                buyDialog.setContinueLabel("BUY");
            }
        }
    }
}
