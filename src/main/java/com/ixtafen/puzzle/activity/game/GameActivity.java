/*
 * Runs one jigsaw puzzle session: it reads the puzzle's size, image and config paths from the
 * launching intent, wires the toolbar toggles to the puzzle view, and loads the puzzle on a
 * background thread behind a loading dialog. Loading follows a fixed chain: the first window focus
 * shows the loading dialog, its show listener starts the load thread, the load finishing dismisses
 * the dialog, and that dismissal runs onGameLoaded on the UI thread to lay out pieces and start
 * play. Play time is counted by a one-second timer and saved per puzzle, and progress is saved as
 * an image whenever the exit dialog appears. A win stores the finished image and marks the
 * puzzle's state, while billing and rewarded-video paths add hint tools and coins.
 */
package com.ixtafen.puzzle.activity.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import com.ixtafen.puzzle.activity.base.AppGameActivity;
import com.ixtafen.puzzle.activity.main.IndexSetActivity;
import app.score.GameConfigDao;
import app.score.ImageDao;
import app.model.RenderParams;
import com.ixtafen.puzzle.dialog.AdRewardDialog;
import com.ixtafen.puzzle.dialog.ExitDialog;
import com.ixtafen.puzzle.dialog.GameLoadingDialog;
import com.ixtafen.puzzle.dialog.ProgressDialog;
import com.ixtafen.puzzle.dialog.RandomPuzzleDialog;
import com.ixtafen.puzzle.dialog.TipBuyDialog;
import com.ixtafen.puzzle.ui.game.FinishView;
import com.ixtafen.puzzle.ui.game.ImageTipView;
import com.ixtafen.puzzle.ui.game.NoviceTutorialView;
import com.ixtafen.puzzle.ui.game.PuzzleSmallSubView;
import com.ixtafen.puzzle.ui.game.PuzzleSubNewView;
import com.ixtafen.puzzle.ui.game.PuzzleViewNew;
import com.ixtafen.puzzle.utils.AdConfig;
import com.ixtafen.puzzle.utils.BillingManager;
import app.puzzle.GameConfig;
import app.puzzle.AppPaths;
import com.google.android.material.snackbar.Snackbar;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.BaseTimerTask;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;

public class GameActivity extends AppGameActivity {

    /*----------Views----------*/
    private PuzzleViewNew puzzleView;
    private PuzzleSubNewView puzzleSubView;
    private NoviceTutorialView noviceTutorialView;

    /*
     * Image tip
     * ic_edge
     * iv_pic
     * iv_show
     * iv_line
     * iv_tip
     */
    private ImageTipView edgeTip;
    private ImageTipView picTip;
    private ImageTipView showTip;
    private ImageTipView lineTip;
    private ImageTipView hintTip;
    private ImageTipView shockTip;

    private ImageTipView saveTip;
    private ImageTipView randomTip;
    private ImageTipView gameTypeTip;

    private ImageView recoveryView;
    private ImageView randomView;

    private FinishView finishView;
    private View titleBar;
    private LinearLayout adsLayout;
    private View adCoinView;
    private ExitDialog exitDialog;
    private GameLoadingDialog loadingDialog;

    /**
     * Set only by the exit dialog's secondary button; once true, the dialog's dismissal finishes
     * the activity and onPause stops reopening the exit dialog.
     */
    boolean exitConfirmed = false;  //退出确认
    /**
     * Set when the tip dialog's secondary button is pressed and cleared at the end of onResume, so
     * only the one resume that follows keeps isPlaying false.
     */
    boolean purchaseFlow = false;

    /*----------vars----------*/
    private boolean loadingPending = true;//等待加载完成
    /**
     * Puzzle inputs copied from the intent in parseIntent; puzzleCode keys the saved play time,
     * state and result image path, while bitmapCode keys the image record.
     */
    private String puzzleCode;
    /**
     * Grid size; their product is the piece count passed to the finish view, e.g. 10 rows by 12
     * columns gives 120.
     */
    private int puzzleRows;
    private int puzzleCols;
    private String puzzleConfigPath;
    private String bitmapPath;
    private String bitmapCode;
    /**
     * Recreated and acquired for at most ten minutes on every resume, and released on pause if
     * still held.
     */
    private PowerManager.WakeLock wakeLock;
    private BillingManager billingHelper;
    /**
     * Seconds played, restored from the saved record when PlayTimeTask is built and advanced once
     * per timer tick.
     */
    int playTime = 0;
    private PlayTimeTask playTimer;
    private TipBuyDialog tipDialog = null;
    private ProgressDialog progressDialog = null;
    private AdCoinTipTask adCoinTimer = null;
    /**
     * Defaults for the rewarded-video coin offer; parseIntent replaces each with the online value
     * whenever that value is non-zero.
     */
    private int maxRewardCount = 3;
    private int rewardInterval = 30;
    private int rewardCoins = 80;
    /**
     * Becomes true only in onGameLoaded; saving, pause handling and the resume banner all wait for
     * it.
     */
    private boolean gameStarted = false;
    /**
     * Tracks whether the ad coin button is shown, so the timer posts a show or hide only when the
     * state would change.
     */
    private boolean coinVisible = false;

    /**
     * Set by the win callback or restored from the saved isWin flag; a true value makes
     * onGameLoaded show the win screen and keeps the back key from opening the exit dialog.
     */
    boolean winFlag = false;
    /*----------Activity Lifecycle----------*/

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain shows the loading dialog, whose show listener starts loading;
        // onGameStart clears loadingPending, so later focus changes do not show it again.
        if (hasFocus && loadingPending) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onResume() {
        // Play counts as active only after the game started, before a win, and not on the resume
        // that follows the purchase path.
        isPlaying = !purchaseFlow && !puzzleView.isWin && gameStarted;
        SDKAgent.onResume(this);
        // The banner is shown only for non-VIP users when the online banner_ad switch equals 1 and
        // an unfinished game is running.
        if (!GameConfig.isBuyVip() && AdConfig.getOnlineInt("banner_ad") == 1 && !puzzleView.isWin && gameStarted) {
            SDKAgent.showBanner(this, Gravity.BOTTOM);
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A new wake lock is made on each resume; the ten-minute timeout lets the system
            // release it even while the activity stays resumed.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA");
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
        // Cleared after isPlaying was computed above, so only this one resume is affected by the
        // purchase path.
        purchaseFlow = false;
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the storage permission result for request code 1: a grant lets the finish view
        // continue, and a denial where the system will no longer show a rationale offers a
        // snackbar button that opens this app's settings page.
        if (requestCode == 1) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finishView.onPermissionGranted();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(finishView, getString(R.string.shape_permissions_tip), 0)
                        .setAction(getString(R.string.shape_setting), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Opens the system's app details screen for this package, where
                                // the permission can be granted by hand.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the win state so initViews can restore it into winFlag after the activity is
        // recreated.
        outState.putBoolean("isWin", puzzleView.isWin);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKAgent.onPause(this);
        // Pause handling applies only after loading finished; the exit dialog is shown on pause
        // unless leaving was already confirmed or the puzzle is won, and showing it saves progress
        // through its show listener.
        if (gameStarted) {
            playTimer.stopTimer();
            if (!exitConfirmed && !puzzleView.isWin)
                exitDialog.showWithData(playTime, puzzleView.getProgress());
            if (adCoinTimer != null) {
                adCoinTimer.stopTimer();
            }
        }
        // Releases the lock acquired in onResume; the isHeld check covers a lock that already
        // timed out.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKAgent.onDestroy(this);
        // Detaches both billing listeners set in initViews so the billing manager holds no
        // callbacks into this activity after it is destroyed.
        billingHelper.setSkuListener((BillingManager.SkuListener) null)
                .setPurchaseListener((BillingManager.BillingListener) null);
        if (playTimer != null) {
            playTimer.stopTimer();
        }
    }


    /*----------Logic----------*/

    @Override
    public void onBackPressed() {
        // A won puzzle exits directly; otherwise the exit dialog appears unless the win callback
        // has already set winFlag.
        if (puzzleView.isWin){
            exitGame();
        } else if (!winFlag) {
            exitDialog.showWithData(playTime, puzzleView
                    .getProgress());
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when Tools.cantOnclik reports true, before any toggle or dialog is
        // triggered.
        if (Tools.cantOnclik()) return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                if (!puzzleView.isWin)
                    exitDialog.showWithData(playTime, puzzleView
                            .getProgress());
                break;
            case R.id.iv_edge:
                // Each toggle changes the puzzle view first and then flips the matching button's
                // selected state, keeping icon and mode in step.
                puzzleView.switchEdge();
                edgeTip.setSelected(!edgeTip.isSelected());
                MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_puzzle));
                break;
            case R.id.iv_pic:
                puzzleView.switchPicture();
                picTip.setSelected(!picTip.isSelected());
                MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_price));
                break;
            case R.id.iv_line:
                puzzleView.switchShading();
                lineTip.setSelected(!lineTip.isSelected());
                break;
            case R.id.iv_show:
                puzzleView.switchShow();
                showTip.setSelected(!showTip.isSelected());
                break;
            case R.id.iv_tip:
                // With tools left the hint is used; with none the buy dialog opens instead.
                if (GameConfig.getTipToolNum() > 0) {
                    hintTip.setSelected(!hintTip.isSelected());
                    puzzleView.useTip();
                } else tipDialog.show();
                break;
            case R.id.iv_recovery:
                // Piece recovery goes through the message handler, which maps 10001 to
                // recoverPieces.
                sendMessage(10001, null);
                MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_reset));
                break;
            case R.id.itv_random:
                // The confirmation dialog is shown at most three times while the flag allows it;
                // e.g. with a count of 2 the dialog appears and the count becomes 3, after which
                // clicks shuffle at once.
                int i = GameConfig.getRandomTipCount();
                if (i < 3 && GameConfig.isShowRandomTip()) {
                    GameConfig.setRandomTipCount(i + 1);
                    new RandomPuzzleDialog(context, getStringById(R.string.tip_game_random_puzzle),
                            getStringById(R.string.tip_game_random_return),
                            getStringById(R.string.dialog_cancel)) {
                        @Override
                        public void onPositiveClick() {
                            super.onPositiveClick();
                            puzzleView.randomPuzzle();
                            MobclickAgent.onEvent(context, getStringRes(R.string.um_count_game_more_random));
                        }
                    }.show();
                } else {
                    puzzleView.randomPuzzle();
                    MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_random));
                }
                break;
            case R.id.iv_gameType:
                // Selected means game type 1 and unselected type 0, the same mapping onGameLoaded
                // uses to set the button.
                gameTypeTip.setSelected(!gameTypeTip.isSelected());
                if (gameTypeTip.isSelected())
                    puzzleView.setGameType(1);
                else
                    puzzleView.setGameType(0);
                break;
            case R.id.iv_shock:
                shockTip.setSelected(!shockTip.isSelected());
                // The vibration setting is persisted through GameConfig and read again when the
                // game starts and when it finishes loading.
                GameConfig.setShock(shockTip.isSelected());
                if (shockTip.isSelected())
                    Tools.showToast(getStringById(R.string.tip_shock_on));
                else
                    Tools.showToast(getStringById(R.string.tip_shock_off));
                break;
            case R.id.iv_save:
                // saveImage writes only once onGameLoaded has set gameStarted.
                saveImage(true);
                Tools.showToast(getStringById(R.string.toast_save_success));
                MobclickAgent.onEvent(context, getStringById(R.string.um_count_game_more_save));
                break;
            case R.id.ll_ad_coin:
                // A new listener replaces the ad listener on each tap; only the reward callback
                // acts.
                SDKAgent.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoadSucceeded(AdBase adInfo) {

                    }

                    @Override
                    public void onRewarded(AdBase adInfo) {
                        super.onRewarded(adInfo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Coins are credited only when the reward dialog is dismissed; the
                                // same step counts the reward, resets the wait and restarts the
                                // offer timer at one tick per second.
                                new AdRewardDialog(GameActivity.this.context, rewardCoins) {
                                    @Override
                                    public void onDismissed() {
                                        super.onDismissed();
                                        GameConfig.addCoins(rewardCoins);
                                        adCoinTimer.rewardCount++;
                                        adCoinTimer.elapsedTime = 0;
                                        adCoinTimer.startTimer(0, 1000);
                                    }
                                }.show();
                            }
                        });
                    }

                    @Override
                    public void onAdNoFound(AdBase adInfo) {

                    }

                    @Override
                    public void onAdError(AdBase adInfo, String code, Exception exception) {

                    }
                });
                // The video plays only if one is ready; otherwise nothing is shown.
                if (AdConfig.isVideoReady())
                    AdConfig.showVideo();
                break;
        }
    }

    @Override
    public void onHandleMessage(Message msg, int what, Object obj) {
        super.onHandleMessage(msg, what, obj);
        // 10001 comes from the recovery button; 10002 closes the progress dialog.
        switch (what) {
            case 10001:
                puzzleView.recoverPieces();
                break;
            case 10002:
                progressDialog.dismiss();
                break;
        }
    }

    /*
     * Called when the loading dialog is shown; starts loading the puzzle in the background.
     */
    private void onGameStart() {
        // Syncs the vibration button with the stored setting before loading begins.
        shockTip.setSelected(GameConfig.isShock());
        // Cleared here so onWindowFocusChanged will not show the loading dialog again.
        loadingPending = false;
        // The ad area stays visible only for non-subscribers when the online banner_ad switch
        // equals 1.
        AdConfig.setBannerVisible(adsLayout, !GameConfig.isSubscribe() && AdConfig.getOnlineInt("banner_ad") == 1);
        noviceTutorialView.setBarHeight(titleBar.getHeight());
        // Loading and cutting the image run off the UI thread; progress and completion come back
        // through LoadingProgressListener.
        new PuzzleLoadThread().start();
    }

    /**
     * On game loaded callback
     */
    private void onGameLoaded() {
        // The tutorial is shown only on the first game, and the flag is cleared at once so it does
        // not repeat.
        if (GameConfig.isFirstGame()) {
            GameConfig.setFirstGame(false);
            noviceTutorialView.invalidate();
            noviceTutorialView.setVisibility(View.VISIBLE);
            noviceTutorialView.showStep(0);
        } else
            noviceTutorialView.setVisibility(View.INVISIBLE);
        // Button states follow the loaded puzzle's current modes rather than fixed defaults.
        edgeTip.setSelected(puzzleView.isEdgeOnly());
        picTip.setSelected(puzzleView.isPictureShown());
        shockTip.setSelected(GameConfig.isShock());
        gameTypeTip.setSelected(puzzleView.getGameType() == 1);
        // Places the recovery button in the bottom-right corner of the puzzle background; e.g. a
        // 1000 by 800 background with a 120 by 120 button gives a translation of 880, 680.
        recoveryView.setTranslationX(puzzleView.getPuzzleBGWidth() - recoveryView.getWidth());
        recoveryView.setTranslationY(puzzleView.getPuzzleBGHeight() - recoveryView.getHeight());
        // Layout, pieces and game start run only after loading; gameStarted is set afterwards, so
        // saving and pause handling stay off until the board has been set up.
        puzzleView.initLayout();
        puzzleView.initPieces();
        puzzleView.startGame();
        gameStarted = true;
        isPlaying = true;
        if (!GameConfig.isSubscribe() && AdConfig.getOnlineInt("banner_ad") == 1 && !puzzleView.isWin && gameStarted)
            AdConfig.showBanner(this);
        // A win restored from saved state shows the win screen again over the freshly loaded
        // board.
        if (winFlag) {
            puzzleView.showWin();
        }
    }

    private void saveProgress() {
        // Progress is saved as an image of the current board, in silent mode.
        saveImage(true);
    }

    private void saveResultImage() {
        // Unlike saveImage, this writes on the calling thread, so the result image and both index
        // paths are updated before the win callback goes on.
        puzzleView.createTempBitmap(true);

        Bitmap srcBM = puzzleView.getTempBitmap();
        if (srcBM != null) {
            // The file name is the puzzle code, so each save overwrites the previous image for
            // that puzzle.
            String rstBMP = AppPaths.getSaveDir() + puzzleCode + ".jpg";
            ImageUtil.saveBitmap(srcBM, rstBMP);
            ImageDao.updateIndexPath(bitmapCode, rstBMP);
            GameConfigDao.updateIndexPath(puzzleCode, rstBMP);
            // The bitmap is recycled only after it was written and both records point to the file.
            srcBM.recycle();
        }
    }

    /*
     * 保存Bitmap至文件（后台线程）
     */
    private void saveImage(boolean silence) {
        if (gameStarted) {
            // The bitmap is built on the caller's thread; only writing the file and updating the
            // two records happen on the new thread.
            puzzleView.createTempBitmap(silence);

            new Thread(() -> {
                Bitmap srcBM = puzzleView.getTempBitmap();
                if (srcBM != null) {
                    String rstBMP = AppPaths.getSaveDir() + puzzleCode + ".jpg";
                    ImageUtil.saveBitmap(srcBM, rstBMP);
                    ImageDao.updateIndexPath(bitmapCode, rstBMP);
                    GameConfigDao.updateIndexPath(puzzleCode, rstBMP);
                    srcBM.recycle();
                }
            }).start();
        }
    }

    @Override
    protected void parseIntent() {
        // Missing size extras default to 0 rows and columns.
        puzzleRows = getIntent().getIntExtra("numRow", 0);
        puzzleCols = getIntent().getIntExtra("numCol", 0);
        bitmapPath = getIntent().getStringExtra("bmpPath");
        bitmapCode = getIntent().getStringExtra("bmpCode");
        puzzleConfigPath = getIntent().getStringExtra("puzzleConfigPath");
        puzzleCode = getIntent().getStringExtra("puzzleCode");
        // Reads four online values in order: times, interval, min and max.
        int[] tmp = AdConfig.getOnlineInts("vedio_coins", new String[]{"times", "timeinterval", "min", "max"});
        // A zero online value keeps the default; e.g. times 0 and timeinterval 45 give
        // maxRewardCount 3 and rewardInterval 45.
        maxRewardCount = tmp[0] == 0 ? maxRewardCount : tmp[0];
        rewardInterval = tmp[1] == 0 ? rewardInterval : tmp[1];
        // Coins are drawn from the online min to max range, and a result of 0 falls back to 80.
        rewardCoins = AdConfig.randomInRange(new int[]{tmp[2], tmp[3]});
        rewardCoins = rewardCoins == 0 ? 80 : rewardCoins;
        isPlaying = false;
    }

    @Override
    protected void createFolders() {
        // Makes sure the save directory exists before any image is written to it.
        FileUtil.createFolder(AppPaths.getSaveDir());
    }

    @Override
    protected void initDialogs() {
        // Built with puzzleView's progress, so initViews must have found that view first; current
        // data is passed again on each showWithData.
        exitDialog = new ExitDialog(this, playTime, puzzleView.getProgress()) {
            @Override
            public void onDismissed() {
                // After a confirmed exit the puzzle is released and the activity finished; any
                // other dismissal resumes the play timer.
                super.onDismissed();
                if (exitConfirmed) {
                    puzzleView.release();
                    playTimer.stopTimer();
                    IndexSetActivity.needRefresh = true;
                    finish();
                    System.gc();
                } else
                    playTimer.startTimer();
            }

            @Override
            public void onSecondaryClick() {
                super.onSecondaryClick();
                exitConfirmed = true;
                dismiss();
            }
        };
        // Every time the dialog appears the timer stops and the board is saved, so leaving by any
        // route keeps the latest progress.
        exitDialog.setOnShowListener(dialog -> {
            playTimer.stopTimer();
            saveProgress();
        });
        // Created once; the SKU listener later sets its price.
        if (tipDialog == null) {
            tipDialog = new TipBuyDialog(this) {
                @Override
                public void onPositiveClick() {
                    super.onPositiveClick();
                    // Buys the first SKU the billing manager holds; a completed purchase is
                    // handled by PurchaseListener.
                    billingHelper.purchase(GameActivity.this,
                            billingHelper.getSku(0));
                }

                @Override
                public void onSecondaryClick() {
                    super.onSecondaryClick();
                    purchaseFlow = true;
                }

                @Override
                public void onRewardTips() {
                    // The count and button update are posted to the UI thread; the count is set to
                    // 3 rather than added to.
                    runOnUiThread(() -> {
                        GameConfig.setTipToolNum(3);
                        hintTip.setTipNum(3);
                    });
                }
            };
        }
    }

    @Override
    protected void bindPuzzleListener() {
        // Runs once the puzzle is solved: stops play and the banner, gathers the pieces back,
        // records time and piece count, saves the result image and marks the puzzle's state as 1.
        puzzleView.setOnPuzzleListener(() -> {
            winFlag = true;
            isPlaying = false;
            SDKAgent.hideBanner(GameActivity.this);
            playTimer.stopTimer();
            puzzleView.recoverPieces();
            // The piece count is rows times columns, e.g. 8 by 6 gives 48.
            finishView.setTimeData(puzzleCode, bitmapCode, puzzleRows
                    * puzzleCols, playTime);
            playTimer.stopTimer();
            saveResultImage();
            GameConfig.addPlayNumber();
            GameConfigDao.updateState(puzzleCode, 1);
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Restores the win flag saved in onSaveInstanceState; onGameLoaded uses it to show the
            // win screen again.
            winFlag = savedInstanceState.getBoolean("isWin");
        }
        setContentView(R.layout.game_activity_layout);
        SDKAgent.onCreate(this);
        // Registers both listeners on the BillingManager instance before init; onDestroy removes
        // them again.
        billingHelper = BillingManager.getInstance()
                .setSkuListener(new SkuDetailsListener())
                .setPurchaseListener(new PurchaseListener())
                .init();
        findViewById(R.id.iv_back).setOnClickListener(this);
        edgeTip = (ImageTipView) findViewById(R.id.iv_edge);
        picTip = (ImageTipView) findViewById(R.id.iv_pic);
        showTip = (ImageTipView) findViewById(R.id.iv_show);
        lineTip = (ImageTipView) findViewById(R.id.iv_line);
        hintTip = (ImageTipView) findViewById(R.id.iv_tip);
        recoveryView = (ImageView) findViewById(R.id.iv_recovery);
        randomView = (ImageView) findViewById(R.id.iv_random);
        saveTip = (ImageTipView) findViewById(R.id.iv_save);
        gameTypeTip = (ImageTipView) findViewById(R.id.iv_gameType);
        randomTip = (ImageTipView) findViewById(R.id.itv_random);
        shockTip = (ImageTipView) findViewById(R.id.iv_shock);
        edgeTip.setOnClickListener(this);
        picTip.setOnClickListener(this);
        showTip.setOnClickListener(this);
        lineTip.setOnClickListener(this);
        hintTip.setOnClickListener(this);
        recoveryView.setOnClickListener(this);
        randomView.setOnClickListener(this);
        saveTip.setOnClickListener(this);
        randomTip.setOnClickListener(this);
        gameTypeTip.setOnClickListener(this);
        shockTip.setOnClickListener(this);
        Tools.setOnclickBackground(recoveryView, false);
        Tools.setOnclickBackground(randomView, false);
        titleBar = findViewById(R.id.ll_title_bar);
        edgeTip.setImageOnId(R.drawable.ic_edge_yes);
        edgeTip.setImageOffId(R.drawable.ic_edge_no);
        picTip.setImageOnId(R.drawable.ic_pic_yes);
        picTip.setImageOffId(R.drawable.ic_pic_no);
        showTip.setImageOnId(R.drawable.ic_show_yes);
        showTip.setImageOffId(R.drawable.ic_show_no);
        lineTip.setImageOnId(R.drawable.ic_shading_yes);
        lineTip.setImageOffId(R.drawable.ic_shading_no);
        hintTip.setImageOnId(R.drawable.ic_tip_yes);
        hintTip.setImageOffId(R.drawable.ic_tip_no);
        saveTip.setImageOnId(R.drawable.ic_puzzle_save);
        saveTip.setImageOffId(R.drawable.ic_puzzle_save);
        gameTypeTip.setImageOnId(R.drawable.ic_array_yes);
        gameTypeTip.setImageOffId(R.drawable.ic_array_no);
        randomTip.setImageOffId(R.drawable.ic_puzzle_revoke);
        randomTip.setImageOnId(R.drawable.ic_puzzle_revoke);
        shockTip.setImageOnId(R.drawable.ic_shock_yes);
        shockTip.setImageOffId(R.drawable.ic_shock_no);
        gameTypeTip.setShowTip(false);
        edgeTip.setShowTip(false);
        picTip.setShowTip(false);
        hintTip.setShowTip(true);
        saveTip.setShowTip(false);
        randomTip.setShowTip(false);
        shockTip.setShowTip(false);
        // Shows the remaining hint tools as a count on the hint button, the only button set to
        // show its count.
        hintTip.setTipNum(GameConfig.getTipToolNum());
        adCoinView = findViewById(R.id.ll_ad_coin);
        adCoinView.setOnClickListener(this);
        finishView = (FinishView) findViewById(R.id.finishView);
        finishView.setActivity(GameActivity.this);
        noviceTutorialView = (NoviceTutorialView) findViewById(R.id.noviceView);
        puzzleView = (PuzzleViewNew) findViewById(R.id.puzzleView);
        puzzleSubView = (PuzzleSubNewView) findViewById(R.id.puzzleSubNewView);
        puzzleView.setPuzzleCode(puzzleCode);
        puzzleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        // Hands the buttons and overlays to the puzzle view so it can update them directly during
        // play.
        puzzleView.setRecovery(recoveryView);
        puzzleView.setRandom(randomTip);
        puzzleView.setNoviceView(noviceTutorialView);
        puzzleView.setFinishView(finishView);
        puzzleView.setIv_edge(edgeTip);
        puzzleView.setIv_tip(hintTip);
        // Sets the vibration icon from the stored setting before the first selection sync.
        if (GameConfig.isShock())
            shockTip.setImageResource(R.drawable.ic_shock_yes);
        else
            shockTip.setImageResource(R.drawable.ic_shock_no);
        puzzleSubView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        puzzleSubView.setPuzzleSmallSubView((PuzzleSmallSubView) findViewById(R.id.puzzleSmallSubView));
        puzzleView.setPuzzleSubNewView(puzzleSubView);
        ((TextView) findViewById(R.id.tv_ad_coin)).setText(String.format(Locale.getDefault(), "%d", rewardCoins));
        // Dismissing the loading dialog is the signal that loading finished; onGameLoaded is
        // posted to the UI thread from there.
        loadingDialog = new GameLoadingDialog(this) {
            @Override
            public void onDismissed() {
                super.onDismissed();
                runOnUiThread(GameActivity.this::onGameLoaded);
            }
        };
        adsLayout = (LinearLayout) findViewById(R.id.ll_ads);
        // Showing the loading dialog starts loading the game through onGameStart.
        loadingDialog.setOnShowListener(dialog -> onGameStart());
        playTimer = new PlayTimeTask();
        // The play timer starts here, ticking once per second from view creation.
        playTimer.startTimer(0, 1000);
        adCoinTimer = new AdCoinTipTask();
        // The coin task reads the reward limits and the coin button through this reference.
        adCoinTimer.activity = GameActivity.this;
        // The finish view's exit action ends the activity through exitGame.
        finishView.setOnFinishListener(this::exitGame);
    }

    @Override
    protected void onPrepared() {

    }

    private void exitGame() {
        // Marks the index screen for refresh and releases both views after finish is requested.
        finish();
        IndexSetActivity.needRefresh = true;
        if (finishView != null)
            finishView.release();
        if (puzzleView != null)
            puzzleView.release();
        System.gc();
    }

    /**
     * Loads the image and cuts it into puzzleRows by puzzleCols pieces off the UI thread, using
     * the paths read from the intent.
     */
    private class PuzzleLoadThread extends Thread {
        @Override
        public void run() {
            // The listener is attached before loading starts so progress updates reach the dialog
            // from the beginning.
            puzzleView.setOnLoadingProgress(new LoadingProgressListener());
            puzzleView.loadPuzzle(bitmapPath,
                    puzzleRows,
                    puzzleCols,
                    puzzleConfigPath);
        }

        /**
         * 异步加载并切图时的进度条
         */
        private class LoadingProgressListener implements PuzzleViewNew.OnLoadingProgressListener {
            @Override
            public void onProgress(final float progress) {
                // Progress arrives on the loading thread and is posted to the UI thread for the
                // dialog.
                runOnUiThread(() -> loadingDialog.setProgress(progress));
            }

            @Override
            public void onFinish() {
                // Dismissal triggers onGameLoaded through the dialog's onDismissed.
                runOnUiThread(() -> loadingDialog.dismiss());
            }
        }
    }

    private class PlayTimeTask extends BaseTimerTask {

        /**
         * Starts from the time saved for this puzzle, so puzzleCode must be set before
         * construction; with no saved record playTime keeps its current value.
         */
        PlayTimeTask() {
            RenderParams tmp = GameConfigDao.findByCode(puzzleCode);
            if (tmp != null) {
                playTime = tmp.getGameTime();
            }
        }

        @Override
        public void run() {
            // Each tick adds one second and writes it at once; e.g. a saved 125 becomes 126 after
            // the first tick.
            playTime++;
            GameConfigDao.updateGameTime(puzzleCode, playTime);
        }
    }

    private class SkuDetailsListener implements BillingManager.SkuListener {

        @Override
        public void onSkuDetails(List<SkuDetails> skuDetailsList) {
            // Each in-app SKU sets the dialog price, so with several the last one listed wins.
            for (SkuDetails i : skuDetailsList) {
                if (i.getType().equals(BillingClient.SkuType.INAPP)) {
                    tipDialog.setPrice(i.getPrice());
                }
            }
        }

        @Override
        public void onSkuError(int errCode) {
            // On error the dialog shows the fixed label BUY instead of a price.
            tipDialog.setPrice("BUY");
        }

        @Override
        public void onSkuEmpty() {

        }
    }

    private class PurchaseListener implements BillingManager.BillingListener {
        @Override
        public void onPurchased(List<Purchase> list) {
            // A purchase sets the hint count to 20, replacing any remaining tools.
            GameConfig.setTipToolNum(20);
            hintTip.setTipNum(20);
        }

        @Override
        public void onPurchaseCanceled() {

        }

        @Override
        public void onPurchaseError(int errCode) {
        }
    }

    private class AdCoinTipTask extends BaseTimerTask {
        /**
         * Ticks counted since the last reward, compared with rewardInterval.
         */
        private long elapsedTime;
        /**
         * Rewards collected in this session, compared with maxRewardCount.
         */
        private int rewardCount;
        GameActivity activity;


        @Override
        public void run() {
            // Checks in priority order: wait out the interval after a reward, hide the button once
            // the limit is reached, otherwise show it when a video is ready or hide it when none
            // is; e.g. with interval 30, after a reward 30 ticks pass before the later checks run.
            if (rewardCount != 0 && elapsedTime < activity.rewardInterval) {
                elapsedTime++;
            } else if (rewardCount >= activity.maxRewardCount) {
                if (activity.adCoinView.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAdCoin();
                        }
                    });
                }
            } else if (AdConfig.isVideoReady()) {
                if (!activity.coinVisible) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAdCoin();
                        }
                    });
                }
                // The timer stops once a video is ready; the next reward's dialog dismissal
                // restarts it.
                stopTimer();
            } else if (activity.coinVisible) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideAdCoin();
                    }
                });
            }

        }

        private void showAdCoin() {
            // Slides the button in from one width to the right to its place over 550 ms, slowing
            // near the end.
            TranslateAnimation animation = new TranslateAnimation(activity.adCoinView.getWidth(), 0, 0, 0);
            animation.setDuration(550);
            animation.setInterpolator(new DecelerateInterpolator(2f));
            animation.setFillAfter(true);
            activity.adCoinView.setAnimation(animation);
            activity.adCoinView.startAnimation(animation);
            // Clickability follows visibility, so a hidden button cannot start a video.
            activity.adCoinView.setClickable(true);
            activity.adCoinView.setVisibility(View.VISIBLE);
            activity.coinVisible = true;
        }

        private void hideAdCoin() {
            // Reverse slide out to one width to the right; setFillAfter keeps the end position.
            TranslateAnimation animation = new TranslateAnimation(0, activity.adCoinView.getWidth(), 0, 0);
            animation.setDuration(550);
            animation.setInterpolator(new DecelerateInterpolator(2f));
            animation.setFillAfter(true);
            activity.adCoinView.setAnimation(animation);
            activity.adCoinView.startAnimation(animation);
            activity.adCoinView.setClickable(false);
            activity.adCoinView.setVisibility(View.INVISIBLE);
            activity.coinVisible = false;
        }
    }
}
