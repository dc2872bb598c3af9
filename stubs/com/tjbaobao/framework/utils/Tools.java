// Replacement for the tjbaobao framework (not served), written from the project's calls: small
// helpers on the application context (units, strings, assets, toasts), a guard against repeated
// taps, and press feedback for clickable views.
package com.tjbaobao.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tjbaobao.framework.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

public class Tools {
    private static final String TAG = "Tools";
    /** Taps closer together than this to the last accepted one are refused. */
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime = 0;

    private static Context context() {
        return BaseApplication.getContext();
    }

    /** True when the tap comes too soon after the last accepted one; an accepted tap is recorded. */
    public static synchronized boolean cantOnclik() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context().getResources().getDisplayMetrics());
    }

    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context().getResources().getDisplayMetrics());
    }

    /** Opens an asset, or returns null when there is none under that path. */
    public static InputStream getAssetsInputSteam(String path) {
        if (path == null) {
            return null;
        }
        try {
            return context().getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getResString(int id) {
        return context().getString(id);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void printLog(String msg) {
        Log.d(TAG, msg);
    }

    /** Shows a short toast, from any thread. */
    public static void showToast(final String text) {
        if (isMainThread()) {
            Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showToast(text));
        }
    }

    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void setOnclickBackground(View view) {
        setOnclickBackground(view, true);
    }

    /** While pressed the view is dimmed, and with zoom also shrunk a little; clicks still pass. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnclickBackground(View view, final boolean zoom) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float alpha = 1f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        alpha = v.getAlpha();
                        v.setAlpha(alpha * 0.6f);
                        if (zoom) {
                            v.setScaleX(0.92f);
                            v.setScaleY(0.92f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(alpha);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
