/*
 * Linearly interpolates a PointF for Android property animations, moving each coordinate from
 * start toward end by fraction, so fraction 0.5 between (0,0) and (10,4) yields (5,2).
 */
package com.ixtafen.puzzle.ui.game;

import android.animation.TypeEvaluator;

import com.tjbaobao.framework.entity.PointF;

public class PointFEvaluator implements TypeEvaluator<PointF> {

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        float x = startValue.x + (endValue.getX() - startValue.getX()) * fraction;
        float y = startValue.y + fraction * (endValue.getY() - startValue.getY());
        PointF pointF = new PointF(x, y);
        return pointF;
    }
}
