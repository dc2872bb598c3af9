/*
 * Draws a puzzle from its groups of pieces. onDraw paints the background bitmap's clipRect part
 * into contentRect, then draws each piece flagged isHide at its position, shifted by the offset,
 * scaled and moved to contentRect's origin. Each piece's alpha comes from alphaMap. While any
 * piece is drawn the view requests another frame, so drawing repeats each frame.
 */
package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.ui.base.BaseUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PuzzlePlayView extends BaseUI {

    private RectF contentRect;
    private Bitmap background;

    private float scale;
    private float offsetX;
    private float offsetY;

    private Rect clipRect = new Rect();

    private boolean isReady = false;

    private ArrayList<PuzzleGroupInfo> groups;
    private boolean needsRedraw = false;

    private Matrix matrix = new Matrix();

    private Paint paint = new Paint();

    /**
     * Piece alpha keyed by numRow * 40 + numCol, so row 2, column 3 is key 83; keys stay distinct
     * only while column numbers stay below 40.
     */
    private Map<Integer, Integer> alphaMap = new HashMap<>();


    public PuzzlePlayView(Context context) {
        super(context);
    }

    public PuzzlePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzlePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shifts the smallest piece position by 0.2115 of the first piece's size on both axes; outSide
     * is negative, so a puzzleSize of 100 adds 21.15 to each coordinate. Needs at least one group
     * whose first list is non-empty.
     */
    private float[] getLeftTop() {
        PointF minPoint = getMinPoint();

        ArrayList<PuzzleSubInfo> list = groups.get(0).values();
        PuzzleSubInfo puzzleSubInfo = list.get(0);
        float outSide = puzzleSubInfo.puzzleSize * -1f * 0.21149999f;
        return new float[]{minPoint.x - outSide, minPoint.y - outSide};
    }

    private PointF getMinPoint() {
        // The first piece seeds both minimums; with no pieces the result is (0, 0).
        int index = 0;
        float x = 0;
        float y = 0;
        for (PuzzleGroupInfo groupInfo : groups) {
            for (PuzzleSubInfo info : groupInfo.values()) {
                if (index == 0) {
                    x = info.posX;
                    y = info.posY;
                } else {
                    if (info.posX < x) {
                        x = info.posX;
                    }
                    if (info.posY < y) {
                        y = info.posY;
                    }
                }
                index++;
            }
        }
        return new PointF(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            if (paint != null) {
                paint = new Paint();
            }
            if (background != null) {
                canvas.drawBitmap(background, clipRect, contentRect, null);
            }
            for (PuzzleGroupInfo groupInfo : groups) {
                for (PuzzleSubInfo info : groupInfo.values()) {
                    if (info.isHide) {
                        if (info.getBitmap() != null && !info.getBitmap().isRecycled()) {
                            // The position relative to offsetX/offsetY is scaled, then moved to
                            // contentRect's origin; posX 300, offsetX 100, scale 0.5 and left 40
                            // give (300 - 100) * 0.5 + 40 = 140.
                            matrix.setTranslate(info.posX - offsetX, info.posY -
                                    offsetY);
                            matrix.postScale(scale, scale);
                            matrix.postTranslate(contentRect.left, contentRect.top);
                            paint.setAlpha(alphaMap.get(info.numRow * 40 + info.numCol));
                            canvas.drawBitmap(info.getBitmap(), matrix, paint);
                            paint.setAlpha(255);
                            // Drawing any piece schedules another frame, so onDraw keeps running
                            // while hidden pieces are shown.
                            needsRedraw = true;
                        } else {
                            // A hidden piece with no usable bitmap stops drawing for the rest of
                            // its own group only; later groups still draw.
                            break;
                        }
                    }
                }
            }
        }
        if (needsRedraw) {
            needsRedraw = false;
            invalidate();
        }
    }
}
