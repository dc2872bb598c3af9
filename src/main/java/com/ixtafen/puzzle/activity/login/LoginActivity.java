/*
 * Signs the player in with Facebook and then Firebase, and links the Firebase account to a local
 * coin account. A tap on the Facebook button starts the Facebook login, whose result comes back
 * through onActivityResult to the callback manager and then to FacebookLoginCallback. That
 * callback swaps the access token for a Firebase credential in signInWithFacebook. On success,
 * onUserSignedIn binds or switches the local account and starts an async avatar download. A first
 * login shows a 200-coin reward dialog. The activity is closed by the reward dialog's dismissal,
 * by the non-first-login branch, or by AvatarCallback, whichever applies.
 */
package com.ixtafen.puzzle.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import app.score.UserDao;
import app.model.AssetInfo;
import com.ixtafen.puzzle.activity.base.AppActivity;
import app.dialog.ResultDialog;
import app.puzzle.GameConfig;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tjbaobao.framework.utils.ConstantUtil;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import java.util.UUID;

public class LoginActivity extends AppActivity {

    FirebaseAuth auth;
    ProgressDialog progressDialog;
    /**
     * Set before the first-login reward dialog opens, so AvatarCallback does not close the
     * activity while that dialog is still showing.
     */
    private boolean rewardPending;
    private LoginButton loginButton;
    /**
     * Receives the results forwarded from onActivityResult and hands them to the callback
     * registered on the login button.
     */
    private CallbackManager callbackManager;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(Bundle bundle) {
        setContentView(R.layout.login_activity_layout);
        auth = FirebaseAuth.getInstance();
        initFacebookLogin();
        initListeners();
        View view=findViewById(R.id.iv_back);
        view.setOnClickListener(this);
        Tools.setOnclickBackground(view);
    }

    private void initFacebookLogin(){
        loginButton = (LoginButton) findViewById(R.id.fbLoginButton);

        callbackManager=CallbackManager.Factory.create();
        // Read permissions the Facebook login asks for.
        loginButton.setReadPermissions("email", "public_profile", "user_friends");
        loginButton.registerCallback(callbackManager, new FacebookLoginCallback());
        loginButton.setOnClickListener(this);
    }

    private void initListeners() {
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // This case only shows the spinner and starts no sign-in.
            case R.id.glLoginButton:
                onLoginClicked();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void onLoginClicked() {
        showProgressDialog();
    }

    @SuppressWarnings("deprecation")
    private void showProgressDialog() {
        // Each call builds a new dialog and overwrites the field, so later dismiss calls reach
        // only the most recent one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Loading");
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 9002 are not passed on to the Facebook login
        if (requestCode != 9002) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential. The spinner is dismissed in
     * the failure branch, before closing on a repeat login, or after the avatar download.
     */
    private void signInWithFacebook(AccessToken token){
        showProgressDialog();
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser currentUser = auth.getCurrentUser();
                    onUserSignedIn(currentUser);
                    // On the first successful login the flag is cleared at once, so the reward is
                    // offered only once.
                    if(GameConfig.isFirstLogin()){
                        GameConfig.setFirstLogin(false);
                        rewardPending = true;
                        // The 200 coins are credited only when the dialog is dismissed, which then
                        // also closes the spinner and the activity.
                        ResultDialog dialog=new ResultDialog(context,200){
                            @Override
                            public void onDismissed() {
                                super.onDismissed();
                                GameConfig.addCoins(200);
                                progressDialog.dismiss();
                                finish();
                            }
                        };
                        dialog.show();
                    }else{
                        progressDialog.dismiss();
                        finish();
                    }
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w("MyDebug", "signInWithCredential:failure", task.getException());
                    Toast.makeText(LoginActivity.this, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only a successful login moves on to Firebase; a cancel or error leaves the screen open with
     * no message.
     */
    private class FacebookLoginCallback implements FacebookCallback<LoginResult>{
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }

        public void handleLoginResult(LoginResult loginResult){
            // The profile flag is recorded before the Firebase sign-in, whether or not that
            // sign-in then succeeds.
            if(Profile.getCurrentProfile()!=null){
                GameConfig.setHasFacebookProfile(true);
            }
            signInWithFacebook(loginResult.getAccessToken());
        }
    }

    /**
     * The avatar always goes to the same file name, so each login overwrites the previous image.
     * This callback also ends the activity after a successful sign-in, unless the reward dialog is
     * still open.
     */
    private class AvatarCallback implements ImageRequest.Callback{
        @Override
        public void onCompleted(ImageResponse response) {
            String filePath = ConstantUtil.getImageCachePath() + "headIcon.jpg";
            ImageUtil.saveBitmap(response.getBitmap(), filePath);
            progressDialog.dismiss();
            if (!rewardPending) {
                finish();
            }
        }
    }

    private void onUserSignedIn(FirebaseUser user) {
        if (user != null) {
            GameConfig.setLoggedIn(true);

            // The local account is found by the user code held in GameConfig, not by the Firebase
            // uid.
            AssetInfo currentUser = UserDao.findByCode(GameConfig.getUserCode());
            if (currentUser.getUserId() != null) {
                //local account
                //本地账号已登陆，检查当前账号的uuid与已登陆的账号uuid是否一致
                if (!currentUser.getUserId().equals(user.getUid())) {
                    //不一致，则搜索当前账号，如果不存在，则创建账号
                    currentUser = UserDao.findByUid(user.getUid());
                    // An unknown Firebase uid gets a fresh local account with 9999 coins, 0 recharged coins
                    // and a random uuid. The current uuid is switched so later lookups resolve to
                    // this account.
                    if (currentUser == null) {
                        currentUser = new AssetInfo();
                        currentUser.setCoin(9999);
                        currentUser.setCoinRecharge(0);
                        currentUser.setUserId(user.getUid());
                        currentUser.setCode(UUID.randomUUID().toString());
                        UserDao.insert(currentUser);
                        GameConfig.setUserCode(currentUser.getCode());
                    } else {
                        GameConfig.setUserCode(currentUser.getCode());
                    }
                }
            } else {
                //visitor account
                UserDao.bindUid(GameConfig.getUserCode(), user.getUid());
                currentUser.setUserId(user.getUid());
            }
            if (currentUser != null) {
                GameConfig.addCoins(0);
            }

            // Fetches the Firebase profile photo in the background; AvatarCallback saves it and
            // finishes the flow.
            ImageRequest.Builder builder = new ImageRequest.Builder(context, user.getPhotoUrl());
            builder.setCallback(new AvatarCallback());
            builder.setCallerTag("");
            ImageDownloader.downloadAsync(builder.build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
