package com.ixtafen.puzzle.ui.game;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.LruCache;

import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.tjbaobao.framework.utils.ImageUtil;

/**
 * Cuts the puzzle image into pieces. A piece is a square cell with a round tab (side value -1) or
 * socket (1) in the middle of each side that is not straight (0); its bitmap covers the cell plus
 * the tab margin on every side. Pool threads call it at once, so the shared bitmaps are guarded.
 */
public class PuzzleSubUtil {
    /** Tab radius as a share of the cell. It stays inside the tab margin. */
    private static final float TAB_RADIUS = 0.18f;
    /** Outline shapes by side values, at TEMPLATE_SIZE; cleared with imageLruCacheClean. */
    private static final int TEMPLATE_SIZE = 200;
    /**
     * Counts entries, not bytes; with three values per side there are 3^4 = 81 shapes, so some get
     * evicted and rebuilt.
     */
    private static final LruCache<String, Bitmap> templateCache = new LruCache<>(16);

    private final String imagePath;
    private final int rows, cols;
    private Bitmap image;
    private Bitmap lineBitmap;
    private Canvas lineCanvas;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzleSubUtil(String imagePath, int rows, int cols) {
        this.imagePath = imagePath;
        this.rows = rows;
        this.cols = cols;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
    }

    /** The bitmap the piece outlines are drawn on, puzzle-sized. */
    public synchronized void initPuzzleLineBmp(Bitmap outline) {
        // Same lock as the outline drawing; null turns the outline drawing off.
        lineBitmap = outline;
        lineCanvas = outline == null ? null : new Canvas(outline);
    }

    /** Cuts the piece and puts it at its place relative to the puzzle's top-left corner. */
    public void createPuzzle(PuzzleSubInfo piece) {
        piece.setBitmap(createPuzzleBmp(piece));
        // The bitmap reaches margin past the cell on the top and left, so it sits that far up and
        // left. A 100 cell at column 2, row 1 sits at (178.85, 78.85).
        float margin = PuzzleSubInfo.TAB_MARGIN * piece.puzzleSize;
        piece.setPos(piece.numCol * piece.basePuzzleSize - margin, piece.numRow * piece.basePuzzleSize - margin);
    }

    /** Draws the piece outline at its place on the outline bitmap. */
    public void createPuzzleLineBmp(PuzzleSubInfo piece) {
        float margin = PuzzleSubInfo.TAB_MARGIN * piece.puzzleSize;
        // The path is built and moved outside the lock; only drawing on the shared canvas is
        // locked.
        Path path = piecePath(piece, piece.basePuzzleSize, margin);
        path.offset(piece.numCol * piece.basePuzzleSize - margin, piece.numRow * piece.basePuzzleSize - margin);
        synchronized (this) {
            if (lineCanvas == null) {
                return;
            }
            // 3% of the cell, at least 1 px.
            linePaint.setStrokeWidth(Math.max(1f, piece.basePuzzleSize * 0.03f));
            lineCanvas.drawPath(path, linePaint);
        }
    }

    /** The piece's bitmap: the image under the cell and its tabs, cut to the piece shape. */
    public Bitmap createPuzzleBmp(PuzzleSubInfo piece) {
        Bitmap source = getImage(piece.basePuzzleSize);
        float margin = PuzzleSubInfo.TAB_MARGIN * piece.puzzleSize;
        // Rounded and at least 1, as createBitmap rejects zero.
        int size = Math.max(1, Math.round(piece.getBitmapSize()));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (source == null) {
            // Without the image the piece is a blank bitmap of full size, never null.
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the image so the cell's top-left lands at (margin, margin); CLAMP repeats edge
        // pixels where a tab reaches past the image border.
        matrix.setTranslate(margin - piece.numCol * piece.basePuzzleSize, margin - piece.numRow * piece.basePuzzleSize);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(bitmap).drawPath(piecePath(piece, piece.basePuzzleSize, margin), paint);
        return bitmap;
    }

    /** The image scaled to whole cells of the given size, loaded once. */
    private synchronized Bitmap getImage(float cell) {
        // Loaded once under the lock, so pool threads share one image; a failed load returns null
        // and is tried again on the next call.
        if (image == null) {
            Bitmap bitmap = ImageUtil.getBitmap(imagePath);
            if (bitmap == null) {
                return null;
            }
            // Scaled to cols × cell by rows × cell, so cell (c, r) starts at (c × cell, r × cell).
            image = ImageUtil.matrixBitmap(bitmap, cols * cell, rows * cell);
            // The source is recycled only when scaling made a new bitmap.
            if (image != bitmap) {
                ImageUtil.recycled(bitmap);
            }
        }
        return image;
    }

    public synchronized void destroy() {
        // The outline canvas goes too, so later outline calls draw nothing; a later cut would load
        // the image again.
        ImageUtil.recycled(image);
        image = null;
        lineCanvas = null;
        lineBitmap = null;
    }

    /** The outline of the piece's shape, TEMPLATE_SIZE wide (cell and tab margins). */
    public static Bitmap getPuzzleTemplateLine(PuzzleSubInfo piece) {
        // Side values in left, top, right, bottom order, such as "-1,0,1,1".
        String key = piece.attLeft + "," + piece.attTop + "," + piece.attRight + "," + piece.attBottom;
        synchronized (templateCache) {
            Bitmap bitmap = templateCache.get(key);
            // A recycled cached bitmap is drawn again.
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
            // 200 / 1.423 gives a cell of about 140.5 px, leaving about 29.7 px of margin on each
            // side.
            float cell = TEMPLATE_SIZE / (1 + 2 * PuzzleSubInfo.TAB_MARGIN);
            bitmap = Bitmap.createBitmap(TEMPLATE_SIZE, TEMPLATE_SIZE, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cell * 0.04f);
            paint.setColor(Color.WHITE);
            new Canvas(bitmap).drawPath(piecePath(piece, cell, PuzzleSubInfo.TAB_MARGIN * cell), paint);
            templateCache.put(key, bitmap);
            return bitmap;
        }
    }

    public static void imageLruCacheClean() {
        synchronized (templateCache) {
            templateCache.evictAll();
        }
    }

    /**
     * The piece outline for a cell of the given size whose top-left corner is at (offset, offset):
     * clockwise from the top-left corner, a half circle out for a tab and in for a socket.
     */
    private static Path piecePath(PuzzleSubInfo piece, float cell, float offset) {
        // 0.18 of the cell stays under the 0.2115 margin, so tabs stay in the bitmap: cell 100
        // gives r 18 inside a 21.15 margin.
        float r = cell * TAB_RADIUS;
        float half = cell / 2;
        float l = offset, t = offset, rt = offset + cell, b = offset + cell;
        Path path = new Path();
        path.moveTo(l, t);
        if (piece.attTop != 0) {
            path.lineTo(l + half - r, t);
            // Each arc is a half circle centred on its side's midpoint, starting at half − r along
            // the side.
            path.arcTo(new RectF(l + half - r, t - r, l + half + r, t + r), 180, sweep(piece.attTop));
        }
        path.lineTo(rt, t);
        if (piece.attRight != 0) {
            path.lineTo(rt, t + half - r);
            path.arcTo(new RectF(rt - r, t + half - r, rt + r, t + half + r), 270, sweep(piece.attRight));
        }
        path.lineTo(rt, b);
        if (piece.attBottom != 0) {
            path.lineTo(l + half + r, b);
            path.arcTo(new RectF(l + half - r, b - r, l + half + r, b + r), 0, sweep(piece.attBottom));
        }
        path.lineTo(l, b);
        if (piece.attLeft != 0) {
            path.lineTo(l, t + half + r);
            path.arcTo(new RectF(l - r, t + half - r, l + r, t + half + r), 90, sweep(piece.attLeft));
        }
        path.close();
        return path;
    }

    /** A tab (-1) bulges out of the cell, a socket (1) into it. */
    private static float sweep(int side) {
        // Angles grow clockwise on screen: from 180° on the top side, +180 passes 270° above the
        // edge and bulges out. Any value but -1 gives a socket.
        return side == -1 ? 180 : -180;
    }
}
