/*
 * Page shown at the end of the feedback flow. After inflation it finds its animation view and
 * finish button by ID and exposes them through getters that throw if called before
 * onFinishInflate. It acts as its own page view and reports its own layout resource, and reset
 * does nothing.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements FeedbackPageView<FeedbackFinishPage> {

    private FeedbackAnimView animView;
    private Button finishButton;

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @LayoutRes
    static int layoutResource() {
        return R.layout.feedback_page_finish;
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        T view = findViewById(id);
        Objects.requireNonNull(view, "View is null");
        //noinspection ConstantConditions
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        finishButton = findView(R.id.feedback_finish_button);
        animView = findView(R.id.feedback_finish_anim);
    }

    @Override
    public void reset() {

    }

    @NonNull
    @Override
    public FeedbackFinishPage getView() {
        return this;
    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        // Copying the field into a local first means the null check and the return use the same
        // value.
        FeedbackAnimView animView = this.animView;
        Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
        return animView;
    }

    @NonNull
    public Button getFinishButton() {
        Button finishButton = this.finishButton;
        Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
        return finishButton;
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return layoutResource();
    }
}
