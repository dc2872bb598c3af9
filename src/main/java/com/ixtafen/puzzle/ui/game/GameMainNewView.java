package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tjbaobao.framework.utils.ImageUtil;

/**
 * The image preview of the size screen: the image, fitted with its aspect kept, with the chosen
 * grid drawn over it, and, while only the placeholder is shown (temp), the download progress
 * along its bottom.
 */
public class GameMainNewView extends AppCompatImageView {
    private boolean temp;
    private float progress;
    private int rows, cols;
    private Bitmap bitmap;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();
    private final RectF imageRect = new RectF();

    public GameMainNewView(Context context) {
        this(context, null);
    }

    public GameMainNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        gridPaint.setColor(Color.argb(120, 255, 255, 255));
        progressPaint.setColor(Color.parseColor("#00C1BF"));
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Kept so release() can recycle it; setBitmap also comes through here.
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The grid shown until a size is set. */
    public void setMinRL(int rows, int cols) {
        // Fills the grid only while no size is set (rows 0), so a size from setPuzzleSize is never
        // replaced.
        if (this.rows == 0) {
            this.rows = rows;
            this.cols = cols;
        }
        invalidate();
    }

    public void setPuzzleSize(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        invalidate();
    }

    public void release() {
        setImageDrawable(null);
        // Recycles the bitmap given last; the view drops it first so it never draws it recycled.
        ImageUtil.recycled(bitmap);
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid and the progress lie on the picture, which keeps its aspect inside the view.
        imageRect.set(0, 0, getWidth(), getHeight());
        if (getDrawable() != null) {
            imageRect.set(getDrawable().getBounds());
            // The image matrix maps the drawable bounds to the fitted picture; padding is added
            // because the matrix leaves it out.
            getImageMatrix().mapRect(imageRect);
            imageRect.offset(getPaddingLeft(), getPaddingTop());
        }
        float l = imageRect.left, t = imageRect.top, w = imageRect.width(), h = imageRect.height();
        // With cols 4, lines fall at 1/4, 2/4 and 3/4 of the width; cols of 0 or 1 draw none.
        for (int i = 1; i < cols; i++) {
            canvas.drawLine(l + w * i / cols, t, l + w * i / cols, t + h, gridPaint);
        }
        for (int i = 1; i < rows; i++) {
            canvas.drawLine(l, t + h * i / rows, l + w, t + h * i / rows, gridPaint);
        }
        if (temp) {
            // Progress is a fraction of the width, 0.5 filling half; the bar is 1/50 of the
            // picture height.
            canvas.drawRect(l, t + h - h / 50f, l + w * progress, t + h, progressPaint);
        }
    }
}
