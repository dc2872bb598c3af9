package animation.bezier;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Maps progress through a cubic Bezier whose ends are fixed at (0,0) and (1,1), with the two
 * control points taken from the constructor.
 */
public class BezierInterpolator implements Interpolator {
    private int currentIndex = 0;

    private final PointF start = new PointF();
    private final PointF end = new PointF();
    private float lastProgress = 0;

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        super();
        this.start.x = x1;
        this.start.y = y1;
        this.end.x = x2;
        this.end.y = y2;
    }

    @Override
    public float getInterpolation(float input) {
        // The search resumes from the previous hit, so an input smaller than that hit restarts it
        // at zero.
        if (input < currentIndex) {
            currentIndex = 0;
        }
        // Step along the curve until its x value reaches the input, then return y there.
        float process = input;
        int index = currentIndex;
        // The curve is sampled in 4096 steps. If x never reaches the input, y is taken at the last
        // sample, 4095/4096.
        for (; index < 0x1000; index++) {
            process = 1.0f / 0x1000 * index;
            if (bezier(process, start.x, end.x) >= input) {
                currentIndex = index;
                break;
            }
        }
        return (float) bezier(process, start.y, end.y);
    }

    // Cubic Bezier from 0 to 1 with the control values s and e.
    public static double bezier(double t, double s, double e) {
        double sp = 1 - t;
        return 3 * s * sp * sp * t + 3 * e * sp * t * t + t * t * t;
    }
}
