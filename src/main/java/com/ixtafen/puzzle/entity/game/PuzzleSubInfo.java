package com.ixtafen.puzzle.entity.game;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One puzzle piece: its cell (numRow, numCol), the shape of its four sides (0 straight, 1 socket,
 * -1 tab), its group and its position. The bitmap is drawn at (posX, posY); it covers the cell
 * plus the tab margin of 0.2115 × puzzleSize on each side. The bitmap is not saved: it is cut
 * again when a game is loaded.
 */
public class PuzzleSubInfo implements Serializable {
    /** Share of puzzleSize that a tab reaches beyond the cell, on each side. */
    public static final float TAB_MARGIN = 0.21149999f;

    public int attTop, attLeft, attRight, attBottom;
    public int numRow, numCol;
    public int groupId;
    public float puzzleSize, basePuzzleSize;
    public float posX, posY;
    /**
     * Only isPaint starts true; isHide starts false.
     */
    public boolean isHide, isPaint = true;
    /**
     * Transient, so a deserialized piece has a null bitmap until it is cut again.
     */
    private transient Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPos(float x, float y) {
        posX = x;
        posY = y;
    }

    /** Side of the square bitmap: the cell and a tab margin on each side. */
    public float getBitmapSize() {
        // With puzzleSize 100 the side is 100 × 1.423, about 142.3.
        return puzzleSize * (1 + 2 * TAB_MARGIN);
    }
}
