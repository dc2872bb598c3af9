/*
 * Shows a bundled terms-of-service HTML page in a WebView, titled from the "title" intent extra
 * or, without it, a string resource; the base class runs initData before initView, so the title is
 * chosen first. When the extra was given, the first focus gain slides the WebView's X translation
 * to 0 and fades the title to full alpha, only once per instance. Back navigation from the icon or
 * the system key finishes the page.
 */
package com.ixtafen.puzzle.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtafen.puzzle.activity.base.AppActivity;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;

public class TermActivity extends AppActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private String pageTitle;

    private boolean hasTitleExtra = false;

    private boolean animatePending = true;

    @Override
    protected void initData() {
        // Keeps the base onResume from showing an interstitial on this page.
        canShowAd = false;
        pageTitle = getIntent().getStringExtra("title");
        hasTitleExtra = pageTitle != null;
        if (pageTitle == null) {
            pageTitle = getString(R.string.index_left_terms);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.private_cypolicy_activity_layout);
        ButterKnife.bind(this);
        webView.loadUrl("file:///android_asset/policy_html/termsofservice.html");
        webView.setBackgroundColor(getColorById(R.color.app_game_black_blue));
        tvTitle.setText(pageTitle);

        // This replaces any click listener already on ivBack; the path still ends in onBackClick
        // and closePage.
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackIconClick(view));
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

    @Override
    protected void afterInit() {

    }

    private void closePage() {
        finish();
    }

    @OnClick
    void onBackClick() {
        closePage();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void onBackIconClick(View view) {
        onBackClick();
    }
}
