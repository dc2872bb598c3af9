package com.ixtafen.puzzle.entity.game;

import com.tjbaobao.framework.entity.PointF;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of joined pieces that move together. (posX, posY) is the group's anchor: the first
 * piece's position; moving the anchor moves every piece. isOut tells where the group lies: true
 * on the board (board units), false in the tray (tray units, drawn zoomScale times larger around
 * the group centre). A fixed group sits at its correct board spot and is not touched again.
 */
public class PuzzleGroupInfo implements Serializable, Cloneable {
    /** How far from its right spot, as a share of a cell, a piece still snaps. */
    private static final float SNAP_DISTANCE = 0.3f;

    /**
     * press sets brightness to 0, which ends a flash.
     */
    public int groupId, animType, brightness;
    /**
     * minPosX, minPosY and sizeF are filled by initMinPox and go stale after a move until it runs
     * again.
     */
    public float posX, posY, tempScale = 1f, randomPosX, randomPosY, angleRandom, minPosX, minPosY;
    public boolean isOut, isAnim, isHide, isMove, isAnimRun, isFixed;
    public SizeF sizeF = new SizeF(0, 0);
    private int z_index;
    /**
     * values() returns this list itself, so a caller's change goes straight into the group.
     */
    private ArrayList<PuzzleSubInfo> pieces = new ArrayList<>();

    public ArrayList<PuzzleSubInfo> values() {
        return pieces;
    }

    public int getZ_index() {
        return z_index;
    }

    public void setZ_index(int z_index) {
        this.z_index = z_index;
    }

    public boolean isFixed() {
        return isFixed;
    }

    /** Moves the anchor to (x, y); every piece keeps its offset from it. */
    public void setPos(float x, float y) {
        // Each piece keeps its offset because move shifts the anchor and every piece by the same
        // delta.
        move(x - posX, y - posY);
    }

    public void move(float dx, float dy) {
        posX += dx;
        posY += dy;
        for (PuzzleSubInfo piece : pieces) {
            piece.setPos(piece.posX + dx, piece.posY + dy);
        }
    }

    /** A picked-up group is shown whole, without a flash. */
    public void press() {
        isHide = false;
        brightness = 0;
        for (PuzzleSubInfo piece : pieces) {
            piece.isHide = false;
        }
    }

    public void add(PuzzleSubInfo piece) {
        // The first piece sets the anchor; later pieces leave it where it is.
        if (pieces.isEmpty()) {
            posX = piece.posX;
            posY = piece.posY;
        }
        pieces.add(piece);
    }

    /**
     * Joins another group into this one: its pieces take their grid places next to this group's
     * pieces and this group's id.
     */
    public void add(PuzzleGroupInfo group) {
        // This group needs at least one piece. Joined pieces are placed by their grid offset from
        // the first piece: with the reference at col 2 and cell 100, a col 4 piece lands 200 to
        // the right.
        PuzzleSubInfo ref = pieces.get(0);
        for (PuzzleSubInfo piece : group.values()) {
            piece.setPos(ref.posX + (piece.numCol - ref.numCol) * ref.basePuzzleSize,
                    ref.posY + (piece.numRow - ref.numRow) * ref.basePuzzleSize);
            piece.groupId = groupId;
            // The other group's own list is not emptied.
            pieces.add(piece);
        }
        // The bounds have grown, so the stored corner and size are refreshed.
        initMinPox();
    }

    /** The bounding box of the pieces' bitmaps. */
    public SizeF getGroupSize() {
        // Throws on an empty group.
        return getGroupSize(pieces.get(0));
    }

    /** The bounding box of the pieces' bitmaps, each the size of the given piece's bitmap. */
    public SizeF getGroupSize(PuzzleSubInfo sizePiece) {
        // Every piece is taken to be as large as sizePiece's bitmap: pieces at x 0 and 100 with
        // size 130 give a width of 230.
        float size = sizePiece.getBitmapSize();
        // The max starts at -MAX_VALUE because Float.MIN_VALUE is the smallest positive float;
        // with no pieces the result is negative infinity.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PuzzleSubInfo piece : pieces) {
            minX = Math.min(minX, piece.posX);
            minY = Math.min(minY, piece.posY);
            maxX = Math.max(maxX, piece.posX + size);
            maxY = Math.max(maxY, piece.posY + size);
        }
        return new SizeF(maxX - minX, maxY - minY);
    }

    /** Stores the top-left corner of the pieces and the group size. */
    public void initMinPox() {
        minPosX = Float.MAX_VALUE;
        minPosY = Float.MAX_VALUE;
        for (PuzzleSubInfo piece : pieces) {
            minPosX = Math.min(minPosX, piece.posX);
            minPosY = Math.min(minPosY, piece.posY);
        }
        // getGroupSize() throws with no pieces, so this needs at least one.
        sizeF = getGroupSize();
    }

    /** The centre of the group. */
    public PointF getCenterPointF() {
        // Refreshes the stored bounds on every call, so the centre is current even after a move.
        initMinPox();
        return new PointF(minPosX + sizeF.width / 2, minPosY + sizeF.height / 2);
    }

    /** The centre of the group relative to its anchor. */
    public PointF getCenterFOffset() {
        PointF center = getCenterPointF();
        // An anchor at (10, 10) and a centre at (60, 40) give (50, 30).
        return new PointF(center.x - posX, center.y - posY);
    }

    /** Puts every piece at its correct place on a board whose puzzle starts at (left, top). */
    public void setEdge(float left, float top) {
        for (PuzzleSubInfo piece : pieces) {
            // The bitmap includes the tabs, so it starts TAB_MARGIN × puzzleSize before the cell:
            // col 3, cell 100 and a margin of 20 put x at left + 280.
            float margin = PuzzleSubInfo.TAB_MARGIN * piece.puzzleSize;
            piece.setPos(left + piece.numCol * piece.basePuzzleSize - margin,
                    top + piece.numRow * piece.basePuzzleSize - margin);
        }
        // The anchor follows the first piece, as add set it.
        posX = pieces.get(0).posX;
        posY = pieces.get(0).posY;
    }

    /**
     * Whether the screen point (x, y) is on one of the group's pieces. Board groups are hit above
     * bgHeight (board drawn at zoom × viewScale, panned by transX/transY), tray groups below it
     * (drawn at viewScale and zoomScale times larger around the group centre).
     */
    public boolean checkTouch(float x, float y, float zoom, float bgHeight, float transX, float transY,
                              float zoomScale, float viewScale) {
        // Hidden or empty groups are never hit.
        if (isHide || pieces.isEmpty()) {
            return false;
        }
        float px, py;
        if (isOut) {
            // bgHeight decides board or tray before any mapping; y equal to bgHeight belongs to
            // the tray.
            if (y >= bgHeight) {
                return false;
            }
            // Screen to board: undo the zoom and the view scale, then add the pan. x 300, zoom 2,
            // viewScale 1.5 and transX 10 give 110.
            px = x / zoom / viewScale + transX;
            py = y / zoom / viewScale + transY;
        } else {
            if (y < bgHeight) {
                return false;
            }
            PointF center = getCenterPointF();
            // Undo the view scale, then the tray zoom about the centre: 160 with centre 100 and
            // zoomScale 2 gives 130.
            px = (x / viewScale - center.x) / zoomScale + center.x;
            py = (y / viewScale - center.y) / zoomScale + center.y;
        }
        for (PuzzleSubInfo piece : pieces) {
            float size = piece.getBitmapSize();
            // A hit uses each piece's own bitmap square, tabs included, with edges inclusive.
            if (px >= piece.posX && px <= piece.posX + size && py >= piece.posY && py <= piece.posY + size) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the given piece of another group lies next to one of this group's pieces at the
     * place its grid neighbour belongs (within a third of a cell). In the tray pieces are drawn
     * zoomScale times larger, so the expected offset is too.
     */
    public boolean checkCross(PuzzleSubInfo other, float zoomScale, float viewScale) {
        // Pieces of this group and hidden pieces never count as neighbours.
        if (other.groupId == groupId || other.isHide || pieces.contains(other)) {
            return false;
        }
        float scale = isOut ? 1f : zoomScale;
        for (PuzzleSubInfo piece : pieces) {
            int dRow = other.numRow - piece.numRow;
            int dCol = other.numCol - piece.numCol;
            // Only the four grid neighbours count; diagonal and distant pieces are skipped.
            if (Math.abs(dRow) + Math.abs(dCol) != 1) {
                continue;
            }
            float cell = piece.basePuzzleSize * scale;
            // In the tray at zoomScale 2, a cell of 100 becomes 200 with a limit of 60; both axes
            // must fall within it.
            float limit = cell * SNAP_DISTANCE;
            if (Math.abs(other.posX - (piece.posX + dCol * cell)) < limit
                    && Math.abs(other.posY - (piece.posY + dRow * cell)) < limit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixes a board group lying within a third of a cell of its correct place: it snaps there
     * and is fixed. Returns whether it was fixed now.
     */
    public boolean checkEdge(float boardLeft, float boardTop, float zoom) {
        // Only loose groups on the board can be fixed.
        if (!isOut || isFixed || pieces.isEmpty()) {
            return false;
        }
        // Only the first piece is measured; setEdge then moves every piece to its place.
        PuzzleSubInfo ref = pieces.get(0);
        float margin = PuzzleSubInfo.TAB_MARGIN * ref.puzzleSize;
        // A cell of 100 allows 30 on each axis.
        float limit = ref.basePuzzleSize * SNAP_DISTANCE;
        if (Math.abs(ref.posX - (boardLeft + ref.numCol * ref.basePuzzleSize - margin)) < limit
                && Math.abs(ref.posY - (boardTop + ref.numRow * ref.basePuzzleSize - margin)) < limit) {
            setEdge(boardLeft, boardTop);
            isFixed = true;
            return true;
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PuzzleGroupInfo copy = (PuzzleGroupInfo) super.clone();
        // A shallow copy: the new list holds the same piece objects, so moving the copy moves the
        // original's pieces. sizeF is shared until initMinPox replaces it.
        copy.pieces = new ArrayList<>(pieces);
        return copy;
    }
}
