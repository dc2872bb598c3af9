package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackUtils;

/**
 * The main page's two steps (1 choose the reason, 2 describe it) as two bars; the bars up to the
 * current step take the theme's primary colour, the rest are grey.
 */
public class FeedbackIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at step 1. A value of 0 or less leaves both bars grey, and 2 or more colours both.
     */
    private int currentState = 1;

    public FeedbackIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentState(int state) {
        currentState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read on every draw, so a theme change shows on the next redraw.
        int primary = FeedbackUtils.getThemeColor(getContext(), R.attr.feedbackPrimaryColor, Color.BLUE);
        // The gap between the bars equals the view's height. A 210x10 view gives two 100 px bars,
        // and the second starts at x = 110.
        float gap = getHeight();
        float width = (getWidth() - gap) / 2f;
        for (int step = 1; step <= 2; step++) {
            paint.setColor(step <= currentState ? primary : Color.LTGRAY);
            float left = (step - 1) * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
