/*
 * Shows a bundled privacy-policy HTML page in a WebView with a title taken from the "title" intent
 * extra, falling back to a string resource when the extra is absent. The base class runs initData
 * before initView, so the title is ready when the layout is set and bound. If the extra was
 * supplied, the first focus gain animates the WebView's X translation to 0 and the title's alpha
 * to 1. The back icon and the system back key both just finish the page.
 */
package com.ixtafen.puzzle.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtafen.puzzle.activity.base.AppActivity;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;

public class PrivacyPolicyActivity extends AppActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private String pageTitle;

    private boolean hasTitleExtra = false;

    private boolean animatePending = true;

    @Override
    protected void initData() {
        // Turning this off stops the base onResume from showing an interstitial on this page.
        canShowAd = false;
        pageTitle = getIntent().getStringExtra("title");
        hasTitleExtra = pageTitle != null;
        if (pageTitle == null) {
            pageTitle = getString(R.string.index_left_policy);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.private_cypolicy_activity_layout);
        ButterKnife.bind(this);
        webView.loadUrl("file:///android_asset/policy_html/privacypolicy.html");
        webView.setBackgroundColor(getColorById(R.color.app_game_black_blue));
        tvTitle.setText(pageTitle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && animatePending && hasTitleExtra) {
            animatePending = false;
            webView.animate().translationX(0);
            tvTitle.animate().alpha(1);
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    protected void afterInit() {

    }

    @OnClick
    void onBackClick() {
        closePage();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }
}
