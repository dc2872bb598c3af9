/*
 * Linearly interpolates two PointF values by the fraction; e.g. 0.25 from (4,8) to (0,0) gives
 * (3,6).
 */
package app.puzzle;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointFEvaluator implements TypeEvaluator<PointF> {
    /**
     * Reused on every call, so each result overwrites the last one.
     */
    final PointF result = new PointF();

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        result.set(startValue.x + (fraction * (endValue.x - startValue.x)),
                startValue.y + (fraction * (endValue.y - startValue.y)));
        return result;
    }
}
