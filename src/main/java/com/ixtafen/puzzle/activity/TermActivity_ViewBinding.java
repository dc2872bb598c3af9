/*
 * Binds TermActivity to its layout by looking up the WebView and title TextView into the
 * activity's fields and routing back-icon clicks to onBackClick; unbind undoes all of it, clearing
 * the fields and the target and detaching the listener.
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

public class TermActivity_ViewBinding implements Unbinder {
  private TermActivity target;

  private View backButton;

  @UiThread
  public TermActivity_ViewBinding(final TermActivity target, View source) {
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
    // Detaching the listener releases the activity the anonymous class captured, which nulling the
    // target field alone does not.
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
