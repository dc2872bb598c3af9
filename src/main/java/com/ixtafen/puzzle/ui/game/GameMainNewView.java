package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tjbaobao.framework.utils.ImageUtil;

/**
 * The image preview of the size screen: the image with the chosen grid drawn over it, and,
 * while only the placeholder is shown (temp), the download progress along its bottom.
 */
public class GameMainNewView extends AppCompatImageView {
    private boolean temp;
    private float progress;
    private int rows, cols;
    private Bitmap bitmap;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();

    public GameMainNewView(Context context) {
        this(context, null);
    }

    public GameMainNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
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
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The grid shown until a size is set. */
    public void setMinRL(int rows, int cols) {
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
        ImageUtil.recycled(bitmap);
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        for (int i = 1; i < cols; i++) {
            canvas.drawLine(w * i / (float) cols, 0, w * i / (float) cols, h, gridPaint);
        }
        for (int i = 1; i < rows; i++) {
            canvas.drawLine(0, h * i / (float) rows, w, h * i / (float) rows, gridPaint);
        }
        if (temp) {
            canvas.drawRect(0, h - h / 50f, w * progress, h, progressPaint);
        }
    }
}
