// Replacement for the tjbaobao framework (not served), written from the project's calls: a point
// with public x and y, used by the puzzle views and their evaluators.
package com.tjbaobao.framework.entity;

public class PointF {
    public float x;
    public float y;

    public PointF() {
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
