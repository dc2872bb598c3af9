/*
 * A button that keeps a checked flag and adds state_checked to its drawable state, so a state-list
 * background can draw it as checked.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that stays checked; its background shows the checked state (state_checked).
 */
public class CheckedButton extends AppCompatButton {

    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;

    public CheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // An unchanged value returns at once, skipping a drawable-state refresh.
        if (this.checked == checked) return;
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The one extra slot reserved here gives mergeDrawableStates room to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED);
        return state;
    }
}
