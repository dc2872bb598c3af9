// Replacement for the tjbaobao framework (not served), written from the project's calls: plane
// geometry for the puzzle views (distance of two points, overlap of two rectangles).
package com.tjbaobao.framework.utils;

import com.tjbaobao.framework.entity.PointF;

public class Equation {

    public static double getDistanceBy2Dot(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Two rectangles, one with its top-left corner at p1 and size width1 x height1, the other at p2
     * with width2 x height2. Returns the centre of their overlap, or null when they do not overlap.
     */
    public static PointF isRectangleCross(PointF p1, PointF p2, float width1, float width2,
                                          float height1, float height2) {
        float left = Math.max(p1.x, p2.x);
        float right = Math.min(p1.x + width1, p2.x + width2);
        float top = Math.max(p1.y, p2.y);
        float bottom = Math.min(p1.y + height1, p2.y + height2);
        if (left >= right || top >= bottom) {
            return null;
        }
        return new PointF((left + right) / 2, (top + bottom) / 2);
    }
}
