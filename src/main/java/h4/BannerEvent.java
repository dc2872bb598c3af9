package h4;

/**
 * Listener of app.puzzle.GestureHandler: the drag, pinch and fling steps it detects, and the end
 * of a gesture.
 */
public interface BannerEvent {
    /** A drag step: where the drag went down, and how far it moved since the last step. */
    void onDrag(float downX, float downY, float dx, float dy);

    /** A pinch step: the midpoint, its move since the last step, the scale step and the span. */
    void onPinch(float midX, float midY, float dMidX, float dMidY, float scaleStep, float span);

    /** A fling frame: the velocity and the step to move by in this frame. */
    void onFling(float vX, float vY, float stepX, float stepY);

    /** The gesture (0 drag, 1 pinch) ended, after its fling if there was one. */
    void onGestureEnd(int mode);
}
