/*
 * Handles input on a tips page: reason radio buttons, a free-text box, and the submit and close
 * clicks, writing each choice into submitter.request. The radio buttons are made mutually
 * exclusive by hand. Submit stays enabled while a reason is checked or the text is non-empty.
 * submitter must be assigned before any text, check or click event, since those handlers
 * dereference it.
 */
package com.ixtafen.feedback.internal;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;

import java.util.List;

public class FeedbackTipsListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {
    private FeedbackPageView<?> page;
    private boolean hasSelection;
    private int focusColor, unfocusColor;
    FeedbackSubmitter submitter;
    List<String> tags;

    FeedbackTipsListener(@NonNull FeedbackTipsPage page) {
        this.page = page;
        // Theme colors for focused and unfocused text fall back to white when the attribute is
        // absent.
        focusColor = FeedbackUtils.getThemeColor(page.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
        unfocusColor = FeedbackUtils.getThemeColor(page.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);
    }

    /**
     * The cast holds because the constructor accepts only a FeedbackTipsPage. Once hasSelection is
     * set, submit stays enabled even with empty text.
     */
    void updateSubmitState() {
        FeedbackTipsPage page = (FeedbackTipsPage) this.page;
        page.submitButton.setEnabled(hasSelection || page.input.getText().length() > 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!(v instanceof EditText)) return;
        ((EditText) v).setTextColor(hasFocus ? focusColor : unfocusColor);
    }

    void close() {
        // Always fails with a NullPointerException
        throw null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.feedback_close) {
            close();
        } else if (id == R.id.feedback_submit) {
            FeedbackTipsPage page = (FeedbackTipsPage) this.page;
            // With no reason picked, the type defaults to "others" with details included, so the
            // typed description is sent.
            if (submitter.request.getFeedbackType() == null) {
                submitter.request.setFeedbackType("others", true);
            }
            String desc = page.input.getText().toString();
            // Empty text is stored as null so that building the request omits the description
            // field.
            submitter.request.setDesc(desc.isEmpty() ? null : desc);
            // Always fails with a NullPointerException
            throw null;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String desc = s.toString();
        updateSubmitState();
        // Unlike submit, this stores the raw text, so clearing the box leaves an empty description
        // that would still be sent as a field.
        submitter.request.setDesc(desc);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, including those fired by the loop below, so unchecking
        // siblings does not recurse.
        if (!isChecked) return;

        FeedbackTipsPage page = (FeedbackTipsPage) this.page;
        if (page.input.isFocused()) {
            page.input.clearFocus();
            FeedbackUtils.hideKeyboard(page.input);
        }

        // The button's tag must be a String naming the reason id, or the cast throws; it becomes
        // the request type with details included.
        String tag = (String) buttonView.getTag();
        submitter.request.setFeedbackType(tag, true);
        hasSelection = true;
        updateSubmitState();
        // Every other reason button is unchecked so that only one stays selected.
        for (RadioButton item: page.reasonButtons) {
            if (item != buttonView) {
                item.setChecked(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
