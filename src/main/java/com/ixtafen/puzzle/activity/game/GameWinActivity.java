/*
 * Shows the result after a finished puzzle: the player's time, the best stored time for the same
 * image and piece count, a share button and a rewarded video offer. initData reads the intent and
 * formats both times before initView puts them on screen. onClick opens ShareActivity, plays the
 * video and grants coins, or closes the screen.
 */
package com.ixtafen.puzzle.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.puzzle.activity.base.AppActivity;
import com.ixtafen.puzzle.activity.share.ShareActivity;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.BaseTimerTask;
import com.tjbaobao.framework.utils.Tools;

import callback.AdCallback;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.dialog.ResultDialog;
import app.model.RenderParams;

public class GameWinActivity extends AppActivity {
    private LottieAnimationView animationView;
    private TextView bestTimeView;
    private TextView yourTimeView;

    /**
     * Formatted as hh:mm:ss in initData and read by initView.
     */
    String yourTime;
    String bestTime;

    /**
     * Code of this game's record; sharing looks it up to get the image path.
     */
    String puzzleCode;

    View adButton;
    
    BaseTimerTask timer;

    @Override
    protected void initData() {
        canShowAd = false;
        String imagePath = getIntent().getStringExtra("bitmapCode");
        puzzleCode = getIntent().getStringExtra("puzzleCode");
        // Defaults to 0 when absent. yourTime likewise defaults to 0 seconds, shown as "00:00:00".
        int puzzleSize = getIntent().getIntExtra("puzzleSize", 0);
        yourTime = formatTime(getIntent().getIntExtra("yourTime", 0));
        // The best time comes from the finished record for this image and piece count. With none,
        // a dash placeholder is shown.
        RenderParams renderParams = GameConfigDao.findFinishedByImage(imagePath, puzzleSize);
        if (renderParams != null) {
            bestTime = formatTime(renderParams.getGameTime());
        } else {
            bestTime = "-:-:-";
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.game_win_activity_layout);
        IxtafenSdk.onCreate(this);

        animationView = findViewById(R.id.lottieAnimationView);
        animationView.setAnimation("anim/star.json");
        animationView.playAnimation();

        bestTimeView = findViewById(R.id.tv_best_time);
        yourTimeView = findViewById(R.id.tv_your_time);
        bestTimeView.setText(bestTime);
        yourTimeView.setText(yourTime);

        // The share button id comes from the framework's R class, and onClick compares against the
        // same id.
        View shareView = findViewById(com.tjbaobao.framework.R.id.bt_continue);
        shareView.setOnClickListener(this);
        
        adButton = findViewById(R.id.bt_continue_ad);
        adButton.setOnClickListener(this);

        View closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        Tools.setOnclickBackground(closeButton);

    }

    @Override
    public void onClick(View v) {
        if (Tools.cantOnclik()) return;
        super.onClick(v);
        int id = v.getId();
        if (id == com.tjbaobao.framework.R.id.bt_continue) {//分享
          // Looks up the record by puzzleCode and passes its index path and code to ShareActivity
          // under the keys imagePath and code.
          RenderParams renderParams = GameConfigDao.findByCode(puzzleCode);
          startActivity(ShareActivity.class, new String[]{"imagePath", "code"},
              renderParams.getIndexPath(), renderParams.getCode());
        } else if (id == R.id.bt_continue_ad) {//广告
            IxtafenAd.showVideo(contextRef, "", new AdCallback<AdInfo>() {

                @Override
                public void onResult(AdInfo info, boolean click) {
                    // Only a result with click true grants the reward. The UI work runs through
                    // runOnUiThread, and the button is hidden, so the offer can be taken only once
                    // on this screen.
                    if(click) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adButton.setVisibility(View.GONE);
                                new ResultDialog(GameWinActivity.this, 80){
                                    @Override
                                    public void onDismissed() {
                                        super.onDismissed();
                                        // The 80 coins are added once, when the dialog has closed,
                                        // not when it is shown. This matches the 80 passed to
                                        // ResultDialog.
                                        GameConfig.addCoins(80);
                                        if (timer != null) {
                                            timer.stopTimer();
                                        }
                                    }
                                }.show();
                            }
                        });

                    }
                }
            });
        } else if (id == R.id.iv_close) {//返回
            finish();
        }
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Example: 3725 seconds gives mi 62, hh 1, mm 2 and ss 5, so "01:02:05".
     */
    private String formatTime(int levelTime) {
        int mi = levelTime/ 60;
        int hh = mi/60;//时
        int mm = (levelTime - hh * 60 * 60) / 60;//分
        int ss = levelTime % 60;//秒
        return twoDigits(hh) + ":" + twoDigits(mm) + ":" + twoDigits(ss);
    }

    /**
     * Pads 0 to 9 with a leading zero, so 5 gives "05".
     */
    private String twoDigits(int n) {
        if(n < 10){
            return "0"+n;
        }else{
            return ""+n;
        }
    }
}
