/*
 * First feedback page. It shows up to four reason buttons from the manager's selected items and
 * plays a loading animation until such items exist. A click goes through the page host: an "other"
 * reason hides the host and opens a dialog, a leaf reason records the type and jumps to the finish
 * page, and any other reason opens the main page for that reason. reset rebinds the buttons from
 * the manager's current items.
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
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import feedbackui.FeedbackDialog;

public final class FeedbackStartPage extends RelativeLayout implements FeedbackPageView<FeedbackStartPage> {

    private Button[] reasonButtons;
    private FeedbackAnimView animView;

    public FeedbackStartPage(Context context) {
        super(context);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @LayoutRes
    static int layoutResource() {
        return R.layout.feedback_page_start;
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        T view = findViewById(id);
        if (view == null) throw new IllegalArgumentException("ID does not reference a View inside this View");
        //noinspection ConstantConditions
        return view;
    }

    /**
     * isOtherReason is checked before isLeaf, so a reason that is both takes the dialog path.
     */
    private static void onReasonClick(FeedbackReason feedbackType, FeedbackPageHost host, View view) {
        if (feedbackType.isOtherReason()) {
            host.hideDialog();
            host.submitter.request.setFeedbackType(feedbackType.getId(), feedbackType.isCustomAllowed());
            FeedbackDialog dialog = new FeedbackDialog(view.getContext(), host, host.submitter.info);
            dialog.show();
        } else if (feedbackType.isLeaf()) {
            host.submitter.request.setFeedbackType(feedbackType.getId(), feedbackType.isCustomAllowed());
            host.showFinishPage();
        } else {
            // The same isCustomAllowed value is passed for both boolean arguments.
            host.showMainPage(feedbackType, feedbackType.isCustomAllowed(), feedbackType.isCustomAllowed());
        }
    }

    private void bindReasons() {
        FeedbackManager manager = FeedbackManager.getInstance();
        FeedbackPageHost host = manager.getMainPage();
        // With no host there is nothing to route clicks to, so the buttons stay as inflated.
        if (host == null) return;
        int index = 0;
        for (FeedbackReason reason : manager.getSelectedItems()) {
            // Buttons are filled in item order. With six items the loop stops after the fourth;
            // with two, buttons 3 and 4 are left untouched.
            Button button = reasonButtons[index];
            button.setVisibility(VISIBLE);
            button.setText(FeedbackUtils.resolveLocalized(host.types, reason.getDescriptions()));
            button.setOnClickListener(v -> onReasonClick(reason, host, v));
            if (++index >= reasonButtons.length) break;
        }
        // Switches from the loading animation once items exist, which matters when reset runs
        // after the data arrives.
        if (!manager.getSelectedItems().isEmpty()) {
            animView.playIdle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout preview this returns early, leaving reasonButtons and animView null.
        if (isInEditMode()) return;
        reasonButtons = new Button[]{
                findView(R.id.feedback_reason_1),
                findView(R.id.feedback_reason_2),
                findView(R.id.feedback_reason_3),
                findView(R.id.feedback_reason_4)
        };
        animView = findView(R.id.feedback_start_anim);
        if (FeedbackManager.getInstance().getSelectedItems().isEmpty()) {
            animView.playLoading();
        } else {
            animView.playIdle();
        }
        bindReasons();
    }

    @Override
    public void reset() {
        bindReasons();
    }

    @NonNull
    @Override
    public FeedbackStartPage getView() {
        return this;
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return layoutResource();
    }
}
