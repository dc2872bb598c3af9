/*
 * Tests how a puzzle group joins a neighbouring group, snaps to its board spot, and answers
 * touches. The helper builds a group holding one 100-pixel piece with a grid row, column and
 * position, and sets isOut from its last flag. checkCross, add, checkEdge and checkTouch are then
 * called on such groups. One case also checks that at scale 2.4 the joining distance grows with
 * the larger drawn pieces.
 */
package com.ixtafen.puzzle.entity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleGroupInfoTest {

    /**
     * puzzleSize and basePuzzleSize are both 100, so one grid step is 100 pixels at scale 1.
     */
    private static PuzzleGroupInfo group(int id, int row, int col, float x, float y, boolean onBoard) {
        PuzzleSubInfo piece = new PuzzleSubInfo();
        piece.numRow = row;
        piece.numCol = col;
        piece.puzzleSize = piece.basePuzzleSize = 100;
        piece.groupId = id;
        piece.setPos(x, y);
        PuzzleGroupInfo group = new PuzzleGroupInfo();
        group.groupId = id;
        group.isOut = onBoard;
        group.add(piece);
        return group;
    }

    @Test
    public void neighbourNearItsPlaceJoinsAndTakesItsGridPlace() {
        PuzzleGroupInfo left = group(0, 0, 0, 50, 50, true);
        PuzzleGroupInfo right = group(1, 0, 1, 160, 40, true);
        PuzzleGroupInfo below = group(2, 1, 0, 50, 150, true);

        // Right's place beside left is (150, 50). Right sits at (160, 40), 10 off on each axis, so
        // it joins.
        assertTrue(right.checkCross(left.values().get(0), 1, 1));
        // a piece that is not a grid neighbour, or too far from the neighbour's place, does not join
        assertFalse(below.checkCross(right.values().get(0), 1, 1));
        // At (200, 50) the piece is 50 off its place beside left and does not join.
        assertFalse(group(3, 0, 1, 200, 50, true).checkCross(left.values().get(0), 1, 1));

        left.add(right);
        PuzzleSubInfo moved = left.values().get(1);
        // Once added to left, the piece moves to its grid place: left's x plus 100, and the same
        // y.
        assertEquals(150, moved.posX, 0.001);
        assertEquals(50, moved.posY, 0.001);
        assertEquals(0, moved.groupId);
        // in the tray pieces are drawn larger, so the neighbour's place is further away
        assertTrue(group(4, 0, 1, 240, 0, false).checkCross(group(5, 0, 0, 0, 0, false).values().get(0), 2.4f, 1));
    }

    @Test
    public void boardGroupNearItsSpotSnapsAndIsFixedOnce() {
        float margin = PuzzleSubInfo.TAB_MARGIN * 100;
        // The piece at row 1, column 2 has its spot at (10 + 200 - margin, 30 + 100 - margin) for
        // a board at (10, 30). It is placed 20 off on each axis.
        PuzzleGroupInfo near = group(0, 1, 2, 10 + 200 - margin + 20, 30 + 100 - margin - 20, true);
        assertTrue(near.checkEdge(10, 30, 1));
        assertTrue(near.isFixed());
        assertEquals(10 + 200 - margin, near.values().get(0).posX, 0.001);
        // Once the group is fixed, a second check returns false.
        assertFalse(near.checkEdge(10, 30, 1));

        // 40 off on x is too far to snap.
        assertFalse(group(1, 1, 2, 10 + 200 - margin + 40, 30 + 100 - margin, true).checkEdge(10, 30, 1));
        // a group in the tray is never fixed
        assertFalse(group(2, 1, 2, 10 + 200 - margin, 30 + 100 - margin, false).checkEdge(10, 30, 1));
    }

    @Test
    public void touchHitsBoardGroupsAboveTheTrayAndTrayGroupsBelow() {
        PuzzleGroupInfo board = group(0, 0, 0, 100, 100, true);
        // zoom 2, viewScale 1, pan (50, 50): board point (120, 120) is at screen (140, 140)
        assertTrue(board.checkTouch(140, 140, 2, 500, 50, 50, 2, 1));
        // With 500 as the fourth argument, the board group is not hit at screen y 600. Below, the
        // tray group is hit at y 670 but not at y 400.
        assertFalse(board.checkTouch(140, 600, 2, 500, 50, 50, 2, 1));
        PuzzleGroupInfo tray = group(1, 0, 0, 100, 600, false);
        assertTrue(tray.checkTouch(170, 670, 2, 500, 50, 50, 2, 1));
        assertFalse(tray.checkTouch(170, 400, 2, 500, 50, 50, 2, 1));
    }
}
