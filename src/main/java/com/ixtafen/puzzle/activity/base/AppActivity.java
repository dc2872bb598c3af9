/*
 * Two static flags, shared by every instance, record whether the app has just started or finished
 * one of its activities; onResume reads them to tell a return from outside the app apart from
 * in-app navigation, then clears both. Both start overrides set the launching flag first and reach
 * the framework through static helpers that log the call and drop a null intent. setContentView
 * also restyles each inflated layout with the regular typeface.
 */
package com.ixtafen.puzzle.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import com.ixtafen.lib.sdk.IxtafenSdk;
import com.safedk.android.utils.Logger;
import com.tjbaobao.framework.base.BaseActivity;
import com.tjbaobao.framework.utils.FontManager;
import com.tjbaobao.framework.utils.Tools;

import app.puzzle.AdHelper;
import app.puzzle.AppPaths;

/**
 * Base activity that sets up a fullscreen window, forwards lifecycle calls to IxtafenSdk, and runs
 * initData, then initView, then afterInit. It also decides whether an interstitial should be shown
 * on resume.
 */
public abstract class AppActivity extends BaseActivity {
    protected static final Typeface appTypeface = AppPaths.boldTypeface;
    /**
     * Starts true, so the first resume after the process starts is not treated as a return; also
     * set by each start override below.
     */
    private static boolean launchingActivity = true;
    /**
     * Also starts true; any finishing AppActivity sets it, so the activity resumed underneath sees
     * showFromBack as false.
     */
    private static boolean finishing = true;
    protected Context contextRef;
    protected Activity activityRef;
    /**
     * Subclasses can clear this in initData to veto the onResume interstitial; shouldShowAd must
     * also be set, and it starts false.
     */
    protected boolean canShowAd = true;
    protected boolean shouldShowAd = false;
    protected boolean adFlagExtra = false;
    private long lastBackPressTime = 0;
    private boolean backExitEnabled = false;
    private int doubleBackInterval = 2000;

    @Override
    public void finish() {
        super.finish();
        // Set once this activity is told to finish, before the one underneath resumes and reads
        // it.
        finishing = true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so both are already set during the base class's own
        // onCreate.
        contextRef = this;
        activityRef = this;
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        IxtafenSdk.onCreate(this);
        // Subclasses rely on this order, for example the policy pages pick their title in initData
        // and display it in initView.
        initData();
        initView(savedInstanceState);
        afterInit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backExitEnabled) {
            if (System.currentTimeMillis() - lastBackPressTime >= doubleBackInterval) {
                lastBackPressTime = System.currentTimeMillis();
                return onClickTwoExit();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IxtafenSdk.onPause(this);
    }

    @Override
    protected void onResume() {
        // Reapplies the immersive flags from onCreate on every resume, before the framework's own
        // onResume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onResume();
        IxtafenSdk.onResume(this);
        // Example: A starts B, so launchingActivity is true and B's resume gets false; after Home
        // and coming back, both flags are clear and B gets true; when B finishes, A's resume gets
        // false again.
        boolean showFromBack = !launchingActivity && !finishing;
        if (canShowAd && shouldShowAd) {
            AdHelper.showInterstitial(this, showFromBack, adFlagExtra);
        }
        launchingActivity = false;
        finishing = false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        FontManager.changeFonts(this, AppPaths.regularTypeface);
    }

    @Override
    public void startActivity(Intent intent) {
        // Set before launching so the new activity's onResume sees an in-app start.
        launchingActivity = true;
        startActivityChecked(this, intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        launchingActivity = true;
        startActivityForResultChecked(this, intent, requestCode, options);
    }

    // Logs the call and ignores a null intent
    public static void startActivityChecked(Activity activity, Intent intent) {
        // Logs even when the intent is null; the activity must be an AppActivity, since it is cast
        // to reach the private super call.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ((AppActivity) activity).superStartActivity(intent);
    }

    // Logs the call and ignores a null intent
    public static void startActivityForResultChecked(ComponentActivity activity,
            Intent intent, int requestCode, Bundle options) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;ILandroid/os/Bundle;)V");
        if (intent == null) {
            return;
        }
        ((AppActivity) activity).superStartActivityForResult(intent, requestCode, options);
    }

    protected abstract void initData();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void afterInit();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onClickTwoExit() {
        Tools.showToast("再次点击退出程序");
        return true;
    }

    /**
     * Goes to the framework's startActivity directly; calling the override here would loop back
     * through startActivityChecked.
     */
    private void superStartActivity(Intent intent) {
        super.startActivity(intent);
    }

    private void superStartActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }
}
