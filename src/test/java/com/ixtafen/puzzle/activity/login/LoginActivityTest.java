/*
 * Signs in through the Facebook button twice on a fresh install. A Firebase account is registered
 * for a token, and signIn opens LoginActivity, clicks the button and returns RESULT_OK with that
 * same token. The first sign-in must bind the Firebase uid to the current user code and pay 200
 * coins through a result dialog; the second must pay nothing.
 */
package com.ixtafen.puzzle.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.dialog.ResultDialog;
import app.puzzle.GameConfig;
import app.score.UserDao;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void facebookSignInOnAFreshInstallBindsTheVisitorAndPaysTheFirstLoginRewardOnce() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        // This token must match the one signIn returns, so that the account is found.
        FirebaseAuth.getInstance().addAccount("fb-token", new FirebaseUser("firebase-uid", null));
        // Coins are read before either sign-in; both checks compare against this base.
        int coins = GameConfig.getCoin();

        LoginActivity first = signIn();
        assertEquals("firebase-uid", UserDao.findByCode(GameConfig.getUserCode()).getUserId());
        // a tap on the shade closes the coin dialog before its animation ends
        ResultDialog dialog = (ResultDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(com.tjbaobao.framework.R.id.ll_index).performClick();
        // Five seconds of looper time let the dismissal and reward work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(coins + 200, GameConfig.getCoin());
        assertTrue(first.isFinishing());

        signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Coins stay at base + 200 after the second sign-in, so the reward is paid only on the
        // first login.
        assertEquals(coins + 200, GameConfig.getCoin());
    }

    /** Taps the Facebook button and answers the login screen with a token. */
    private static LoginActivity signIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Real-time pause before the tap, so a time-based click guard lets it through.
        Thread.sleep(600);
        activity.findViewById(R.id.fbLoginButton).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "fb-token"));
        // A short real-time wait, after which the main looper runs whatever the result queued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
