package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackUtils;

/**
 * Shows the state of a feedback load or send as one filled circle: grey while loading, the
 * theme's primary colour when idle, green on success and red on failure.
 */
public class FeedbackAnimView extends View {

    /**
     * One paint is reused for every state; only its colour changes, and show() redraws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FeedbackAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Starts grey, the same colour playLoading() sets.
        paint.setColor(Color.LTGRAY);
    }

    private void show(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void playLoading() {
        show(Color.LTGRAY);
    }

    /**
     * Reads the theme colour on each call, falling back to blue when the attribute is missing.
     */
    public void playIdle() {
        show(FeedbackUtils.getThemeColor(getContext(), R.attr.feedbackPrimaryColor, Color.BLUE));
    }

    public void playSuccess() {
        show(Color.rgb(46, 160, 67));
    }

    public void playFailure() {
        show(Color.rgb(211, 47, 47));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fills the shorter side. A 100x60 view gets radius 30, centred at (50, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
