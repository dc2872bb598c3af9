package app.puzzle;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import gesture.GestureScaleListener;
import h4.BannerEvent;

/**
 * Pan and pinch zoom of the puzzle board, driven by GestureHandler. The state is an offset and a
 * scale: a content point u is shown at scale × u + offset. fitToView centres the image rect in
 * the view rect at scale 1; the scale stays between 1 and the maximum.
 */
public class PuzzleZoomController implements BannerEvent {
    private final GestureHandler gestureHandler;
    private GestureScaleListener listener;
    private final RectF viewRect = new RectF();
    private final RectF imageRect = new RectF();
    private float offsetX, offsetY, scale = 1f;
    /**
     * No upper bound until setMaxScale is called; onPinch keeps the lower bound of 1.
     */
    private float maxScale = Float.MAX_VALUE;
    private float panStartX, panStartY;
    /**
     * Movement of the current gesture in pixels: drag distance plus the change in pinch span. It
     * goes to onTouchEnd.
     */
    private float score;

    public PuzzleZoomController(Context context) {
        gestureHandler = new GestureHandler(context);
        gestureHandler.setListener(this);
    }

    public void setListener(GestureScaleListener listener) {
        this.listener = listener;
    }

    public void setViewRect(RectF rect) {
        viewRect.set(rect);
    }

    public void setImageRect(RectF rect) {
        imageRect.set(rect);
    }

    /** Scale 1 with the image centred in the view. */
    public void fitToView() {
        scale = 1f;
        // A view 1080 wide with an image 900 wide gives offsetX 90; an image larger than the view
        // gives a negative offset.
        offsetX = (viewRect.width() - imageRect.width()) / 2;
        offsetY = (viewRect.height() - imageRect.height()) / 2;
    }

    public void onTouchEvent(MotionEvent event) {
        gestureHandler.onTouchEvent(event);
    }

    public void setTransform(float x, float y, float scale) {
        offsetX = x;
        offsetY = y;
        this.scale = scale;
        // Unlike onPinch, this takes the scale as given, without clamping.
        notifyScale();
    }

    /** Back to the fitted view. */
    public void resetZoom() {
        fitToView();
        notifyScale();
        if (listener != null) {
            // Reports the end of a gesture with no movement.
            listener.onTouchEnd(0);
        }
    }

    public void setScale(float scale) {
        // Changes only the scale; the offset stays and the listener is not told.
        this.scale = scale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    private void notifyScale() {
        if (listener != null) {
            listener.onScale(offsetX, offsetY, scale);
        }
    }

    @Override
    public void onDrag(float downX, float downY, float dx, float dy) {
        // Any zero step, not just the first, sets the pan start again.
        if (dx == 0 && dy == 0) {
            // the start of a drag
            panStartX = offsetX;
            panStartY = offsetY;
            return;
        }
        offsetX += dx;
        offsetY += dy;
        score += Math.abs(dx) + Math.abs(dy);
        if (listener != null) {
            // The listener gets the pan start and the current offset, so it can measure the whole
            // drag.
            listener.onPan(panStartX, panStartY, offsetX, offsetY);
        }
        notifyScale();
    }

    @Override
    public void onPinch(float midX, float midY, float dMidX, float dMidY, float scaleStep, float span) {
        // A NaN or infinite step would carry into offset and scale for good, so the event is
        // dropped.
        if (Float.isNaN(scaleStep) || Float.isInfinite(scaleStep)) {
            return;
        }
        float newScale = Math.max(1f, Math.min(maxScale, scale * scaleStep));
        // step is the ratio left after clamping: at scale 4 with max 4, a step of 1.2 becomes 1,
        // so the offset only follows the midpoint's move.
        float step = newScale / scale;
        // the content point under the fingers' midpoint stays under it
        offsetX = midX - (midX - offsetX) * step + dMidX;
        offsetY = midY - (midY - offsetY) * step + dMidY;
        // Uses the unclamped step: span 300 with step 1.5 adds |300 − 200| = 100.
        score += Math.abs(span - span / scaleStep);
        scale = newScale;
        if (listener != null) {
            listener.onScaleChange(offsetX, offsetY, scale, midX, midY, score);
        }
        notifyScale();
    }

    @Override
    public void onFling(float vX, float vY, float stepX, float stepY) {
        // Fling moves are not added to score.
        offsetX += stepX;
        offsetY += stepY;
        notifyScale();
    }

    @Override
    public void onGestureEnd(int mode) {
        if (listener != null) {
            // score is truncated to whole pixels; it is cleared even when no listener is set.
            listener.onTouchEnd((int) score);
        }
        score = 0;
    }
}
