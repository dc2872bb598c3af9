/*
 * Shows a puzzle render produced by PuzzleRenderer from a file. load stores the target rectangle,
 * loads the file and attaches a callback, and start then begins rendering. Each progress frame is
 * copied into an offscreen ARGB_8888 buffer that is sized from the first frame, and onDraw scales
 * that buffer into the puzzle rectangle, adding a watermark in its lower-right corner unless the
 * user is subscribed. release recycles the buffer and detaches and cancels the renderer.
 */
package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.puzzle.GameConfig;
import app.puzzle.PuzzleRenderer;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.ui.base.BaseUI;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

public class PuzzlePlayNewView extends BaseUI {
    private PuzzleRenderer player = new PuzzleRenderer();
    private volatile Bitmap buffer;
    private volatile Canvas bufferCanvas;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    private Bitmap watermark;

    private int puzzleWidth;
    private int puzzleHeight;

    private int puzzleX;
    private int puzzleY;

    int margin = Tools.dpToPx(8);
    /**
     * Read once when the view is created; nothing shown here assigns it again.
     */
    boolean hideWatermark = GameConfig.isSubscribe();

    public PuzzlePlayNewView(Context context) {
        super(context);
    }

    public PuzzlePlayNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzlePlayNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * After this the buffer is recycled but still referenced, so onDraw and onProgress skip it by
     * checking isRecycled.
     */
    public void release() {
        bufferCanvas = null;
        if (buffer != null && !buffer.isRecycled()) {
            buffer.recycle();
        }
        if (player != null) {
            player.setCallback(null);
            player.cancel();
        }
    }

    private class BitmapCallback implements PuzzleRenderer.RenderCallback {

        @Override
        public void onProgress(Bitmap bitmap, float progress) {
            // The buffer is created once, sized from the first frame, under a lock on this
            // callback so only one is made; later frames are drawn at 0,0 into that same buffer.
            if (buffer == null) {
                synchronized (this) {
                    if (buffer == null) {
                        buffer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        bufferCanvas = new Canvas(buffer);
                    }
                }
            }
            if (ImageUtil.isOk(buffer)) {
                // Rebuilds the canvas when its reference is null but the buffer still passes the
                // check.
                if (bufferCanvas == null) {
                    bufferCanvas = new Canvas(buffer);
                }
                bufferCanvas.drawBitmap(bitmap, 0, 0, null);
                // postInvalidate only queues the redraw, so it works whichever thread delivers the
                // frame.
                postInvalidate();
            }
        }

        @Override
        public void onComplete(Bitmap bitmap) {
        }
    }

    public void load(String file, int puzzleWidth, int puzzleHeight, int puzzleX, int puzzleY) {
        this.puzzleWidth = puzzleWidth;
        this.puzzleHeight = puzzleHeight;
        this.puzzleX = puzzleX;
        this.puzzleY = puzzleY;

        player.load(file);
        player.setCallback(new BitmapCallback());
        player.setRepeat();
        watermark = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.watermark);
    }

    public void start() {
        player.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buffer != null && !buffer.isRecycled()) {
            srcRect.set(0, 0, buffer.getWidth(), buffer.getHeight());
            dstRect.set(puzzleX, puzzleY, puzzleWidth + puzzleX, puzzleHeight + puzzleY);
            canvas.drawBitmap(buffer, srcRect, dstRect, null);
            if (!hideWatermark) {
                // Places the watermark at the bottom-right of the puzzle rectangle, inset one
                // margin across and three margins up; left 20, width 1000, a 200 px wide watermark
                // and a 24 px margin give x = 20 + 1000 - 200 - 24 = 796.
                canvas.drawBitmap(watermark, dstRect.width() - watermark.getWidth() - margin +
                        dstRect.left, dstRect.height() - watermark.getHeight() - margin * 3 +
                        dstRect.top, null);
            }
        }
    }

    public void setShowBg(boolean show) {
        player.setDrawBackground(show);
    }

    public void setChangeBg(boolean show) {
        // true maps to highlight 0 and false to highlight 1.
        if (show) {
            player.setHighlight(0);
        } else {
            player.setHighlight(1);
        }
    }
}
