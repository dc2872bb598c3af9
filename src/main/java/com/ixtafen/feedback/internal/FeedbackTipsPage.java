/*
 * Tips page that lists up to four history reasons as radio buttons, with a text input and a submit
 * button. These views are made visible only when the manager has both a tips listener and history
 * items. The manager's tips listener receives the input's focus changes and every radio button's
 * check changes, and each button is tagged with its reason id. The animation plays loading until
 * history exists, and reset rebinds.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

public class FeedbackTipsPage extends RelativeLayout implements FeedbackPageView<FeedbackTipsPage> {

    /**
     * Package-private fields, assigned in onFinishInflate and left null in the layout preview.
     */
    AppCompatRadioButton[] reasonButtons;
    EditText input;
    Button submitButton;
    FeedbackAnimView animView;

    public FeedbackTipsPage(Context context) {
        super(context);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @LayoutRes
    static int layoutResource() {
        return R.layout.feedback_page_tips;
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        T view = findViewById(id);
        if (view == null) throw new IllegalArgumentException("ID does not reference a View inside this View");
        //noinspection ConstantConditions
        return view;
    }

    private void bindTips() {
        FeedbackManager manager = FeedbackManager.getInstance();
        FeedbackTipsListener listener = manager.getTipsPage();
        // Without a listener or history, the input, submit button and radio buttons keep their
        // inflated visibility.
        if (listener == null) return;
        if (manager.getHistoryItems().isEmpty()) return;
        input.setVisibility(VISIBLE);
        submitButton.setVisibility(VISIBLE);
        input.setOnFocusChangeListener(listener);
        int index = 0;
        for (FeedbackReason reason : manager.getHistoryItems()) {
            // Buttons are filled in history order and the loop stops after the fourth, so extra
            // history items are not shown.
            AppCompatRadioButton button = reasonButtons[index];
            button.setVisibility(VISIBLE);
            button.setText(FeedbackUtils.resolveLocalized(listener.tags, reason.getDescriptions()));
            button.setOnCheckedChangeListener(listener);
            // The reason id is stored as the tag so a checked button can be mapped back to its
            // reason.
            button.setTag(reason.getId());
            if (++index >= reasonButtons.length) break;
        }
        // Reached only when history exists, so the idle animation replaces the loading one.
        animView.playIdle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
        reasonButtons = new AppCompatRadioButton[]{
                findView(R.id.feedback_reason_1),
                findView(R.id.feedback_reason_2),
                findView(R.id.feedback_reason_3),
                findView(R.id.feedback_reason_4)
        };
        animView = findView(R.id.feedback_tips_anim);
        input = findView(R.id.feedback_tips_user_input);
        submitButton = findView(R.id.feedback_submit);
        if (FeedbackManager.getInstance().getHistoryItems().isEmpty()) {
            animView.playLoading();
        } else {
            animView.playIdle();
        }
        bindTips();
    }

    @Override
    public void reset() {
        bindTips();
    }

    @NonNull
    @Override
    public FeedbackTipsPage getView() {
        return this;
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return layoutResource();
    }
}
