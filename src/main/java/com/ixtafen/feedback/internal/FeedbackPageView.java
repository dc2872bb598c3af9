/*
 * Contract for a feedback page: its layout resource, a reset hook, and root view.
 */
package com.ixtafen.feedback.internal;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public interface FeedbackPageView<V extends View> {
  @LayoutRes
  int getLayoutId();
  void reset();
  @NonNull
  V getView();
}
