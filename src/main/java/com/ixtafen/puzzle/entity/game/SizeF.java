package com.ixtafen.puzzle.entity.game;

import java.io.Serializable;

/**
 * A width and height in board units (the size of a puzzle group).
 */
public class SizeF implements Serializable {
    /**
     * Plain fields with no checks: zero or negative sizes are kept as given.
     */
    public float width, height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
