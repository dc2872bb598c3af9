/*
 * Wires PrivacyPolicyActivity to its layout: the constructor looks up the WebView and title
 * TextView into the activity's fields and sends clicks on the back icon to onBackClick, and unbind
 * clears those fields, the target and the click listener.
 */
package com.ixtafen.puzzle.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.smaato.sdk.R;

import binder.ClickListener;
import binder.ViewFinder;

public class PrivacyPolicyActivity_ViewBinding implements Unbinder {
  private PrivacyPolicyActivity target;

  private View backButton;

  @UiThread
  public PrivacyPolicyActivity_ViewBinding(final PrivacyPolicyActivity target, View source) {
    this.target = target;

    View view;
    target.webView = ViewFinder.findViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.tvTitle = ViewFinder.findViewAsType(source, com.inapp.jigsaw.puzzles.jigsaw1000.R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = ViewFinder.findView(source, com.inapp.jigsaw.puzzles.jigsaw1000.R.id.ivBack, "method 'onBackClick'");
    backButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void onViewClicked(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    target.webView = null;
    target.tvTitle = null;
    target = null;
    // The anonymous listener holds its own copy of the activity, so it is detached here to drop
    // that reference as well.
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
