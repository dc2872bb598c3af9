/*
 * Swaps the button's image resource whenever its selected state or either image id changes. It
 * also paints a count badge over the image when showTip is on; setTipNum and setShowTip only
 * trigger a redraw.
 */
package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A tool button: shows its "on" image while selected and its "off" image otherwise, and, when
 * asked, a badge with a count in its top-right corner.
 */
public class ImageTipView extends AppCompatImageView {
    private int imageOnId, imageOffId;
    private boolean showTip;
    private int tipNum;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageTipView(Context context) {
        this(context, null);
    }

    public ImageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.parseColor("#E2574C"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImageOnId(int id) {
        imageOnId = id;
        updateImage();
    }

    public void setImageOffId(int id) {
        imageOffId = id;
        updateImage();
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
        invalidate();
    }

    public void setTipNum(int tipNum) {
        this.tipNum = tipNum;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateImage();
    }

    private void updateImage() {
        int id = isSelected() ? imageOnId : imageOffId;
        // An id of 0 means no image was given for this state, so the current image is kept.
        if (id != 0) {
            setImageResource(id);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the badge lies on top of it.
        super.onDraw(canvas);
        if (showTip) {
            // The badge radius is a fifth of the shorter side. In a 100 × 80 view it is 16,
            // centred at (84, 16), with text size 19.2 and a baseline at 22.4 that roughly centres
            // the digits.
            float radius = Math.min(getWidth(), getHeight()) / 5f;
            float cx = getWidth() - radius, cy = radius;
            canvas.drawCircle(cx, cy, radius, badgePaint);
            textPaint.setTextSize(radius * 1.2f);
            canvas.drawText(String.valueOf(tipNum), cx, cy + radius * 0.4f, textPaint);
        }
    }
}
