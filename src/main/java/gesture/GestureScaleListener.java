package gesture;

/**
 * Listener of app.puzzle.PuzzleZoomController. The offsets are the screen offset of the content
 * and trend is its scale; a subclass overrides the steps it needs.
 */
public class GestureScaleListener {

    /** A pinch step about (focusX, focusY); score is the change of the finger span so far. */
    public void onScaleChange(float offsetX, float offsetY, float trend, float focusX, float focusY, float score) {
    }

    /** A pan step: the offset when the pan started and the offset now. */
    public void onPan(float prevx, float prevy, float x, float y) {
    }

    /** The gesture ended; score is how far it moved or pinched in pixels. */
    public void onTouchEnd(int score) {
    }

    /** The content offset or scale changed. */
    public void onScale(float prevx, float prevy, float trend) {
    }
}
