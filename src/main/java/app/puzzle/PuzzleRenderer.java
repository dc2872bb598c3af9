/*
 * Turns a saved puzzle, looked up by its code, into an animated replay: load reads the stored
 * piece groups, grid size and file paths, and start fits the image into a target box and then runs
 * renderPuzzle through a timer task. Each pass paints a background of a faded image or plain
 * white, then draws every piece as an outline path filled from the source image, pacing the pieces
 * so a pass takes about five seconds. Progress and completion go to the callback, always with the
 * same shared bitmap, which is recycled about a second after onComplete. The cancelled, repeat and
 * highlight fields are set from outside and read by the running loop. The expected order is
 * setCallback and any setters, then load, then start.
 */
package app.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.LruCache;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.ixtafen.puzzle.entity.game.PuzzleConfigInfo;
import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.entity.BitmapConfig;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.utils.BaseTimerTask;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.FileDownloader;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;
import com.tjbaobao.framework.utils.ValueTools;

import app.model.AdCreative;
import app.model.RenderParams;
import app.score.GameConfigDao;
import app.score.ImageDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Renders a saved puzzle state piece by piece over its source image and
 * reports progress and completion to a callback.
 */
public class PuzzleRenderer {
    /**
     * The maximum heap in bytes; a tenth of it is the cache budget, counted in bytes because
     * sizeOf returns each bitmap's byte count.
     */
    private static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
    private static final int CACHE_SIZE = MAX_MEMORY / 10;

    /**
     * May be null at any time; every use checks it first.
     */
    private RenderCallback callback;
    /**
     * Created on the first start and reused afterwards; it is stopped by cancel and at the end of
     * renderPuzzle.
     */
    private RenderTimerTask timerTask;

    // Screen / canvas dimensions (px)
    private int screenWidth = 1080;
    /**
     * Starts as 1080x1920; setBaseWidth changes the width, and computeLayout treats screenWidth as
     * the available width and then overwrites both fields with the fitted size.
     */
    private int screenHeight = 1920;
    /**
     * The fitted size; every bitmap that renderPuzzle creates has exactly these dimensions.
     */
    private int targetWidth;
    private int targetHeight;

    // Puzzle state for the current game
    private ArrayList<PuzzleGroupInfo> puzzleGroups = new ArrayList<>();
    /**
     * totalPieces comes from the stored puzzle size and sets the step delay and the progress
     * cadence, while pieceCount is counted from the loaded pieces and divides the progress index.
     */
    private int totalPieces = 0;
    private int pieceCount = 0;
    private int gridRows;
    /**
     * Only the column count is read, to find the image width of one grid cell in drawPuzzlePiece.
     */
    private int gridColumns;

    // Resource paths and source image metadata
    private String sourcePath;
    private String maskPath;
    /**
     * The file at imagePath is both measured for layout and drawn as the faded background;
     * sourcePath supplies the fill for the pieces.
     */
    private String imagePath;
    /**
     * Dimensions of the image at imagePath; its width divided by gridColumns gives the cell width
     * used to scale pieces.
     */
    private BitmapConfig imageConfig;

    // Render state
    private boolean cancelled = false;
    /**
     * Ratio of target width to image width, set in computeLayout; piece positions and sizes are
     * multiplied by it.
     */
    private float scale = 0;
    private float offsetX;
    private float offsetY;
    /**
     * When set, the loop skips the per-piece sleeps and draws as fast as it can.
     */
    private boolean fastMode = false;
    /**
     * Set by load when there is no saved record or a path is missing; start then reports
     * onComplete(null) and does not render.
     */
    private boolean loadFailed = false;

    // Drawing tools
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Covers the whole target and is set in computeLayout; a highlight repaints the background
     * inside it.
     */
    private RectF drawRect = new RectF();

    /**
     * Repeat loops the pass after a three-second pause and makes computeLayout use device bounds;
     * cancel clears it so the loop ends.
     */
    boolean repeat = false;
    /**
     * False makes only the first pass clear to transparent with no background; it is reset to true
     * after every pass.
     */
    boolean drawBackground = true;
    /**
     * Set by setHighlight and cleared by the loop before the next piece, which then repaints the
     * background in the current highlightMode.
     */
    boolean highlightPending = false;
    /**
     * Mode 0 paints the image at alpha 40 over the dark fill; any other value paints white.
     */
    int highlightMode = 0;
    /**
     * Keyed by asset name, so each SVG file is parsed once per run; it is cleared when the run
     * ends.
     */
    Map<String, SvgPathInfo> svgCache = new HashMap<>();
    Canvas renderCanvas = null;

    // Bitmap cache
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Only evictions recycle the bitmap; an entry dropped by remove or replaced by put
            // stays usable by anyone who still holds it.
            if (evicted && oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // A recycled or null bitmap counts as zero bytes, so it takes none of the budget.
            if (value != null && !value.isRecycled()) {
                return value.getByteCount();
            }
            return 0;
        }
    };

    /**
     * Draws one piece onto canvas. The paint's shader supplies the fill, so the path shows the
     * source image at the same place. The outline comes from an SVG asset chosen by
     * resolveSvgName; the asset is parsed once into a Path, then copied and transformed for this
     * piece.
     */
    private void drawPuzzlePiece(PuzzleSubInfo piece, Context context, Canvas canvas, Bitmap baseBitmap, int i, Paint paint) {
        String svgName = resolveSvgName(piece);
        SvgPathInfo pathInfo = this.svgCache.get(svgName);
        if (pathInfo == null) {
            try {
                // The SVG is rendered into a throwaway bitmap the size of its view box only to
                // capture a Path; the bitmap is recycled right after.
                SVG svg = SVG.getFromAsset(context.getAssets(), svgName);
                svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.LETTERBOX);
                Bitmap bitmap = Bitmap.createBitmap((int) svg.getDocumentViewBox().width(), (int) svg.getDocumentViewBox().height(), Bitmap.Config.ARGB_8888);
                PathRecordingCanvas pathRecordingCanvas = new PathRecordingCanvas(bitmap);
                pathRecordingCanvas.setDrawFilter(this.drawFilter);
                svg.renderToCanvas(pathRecordingCanvas);
                pathInfo = new SvgPathInfo();
                // Only the last path the document draws is kept; earlier paths in the asset are
                // dropped.
                pathInfo.setPath(pathRecordingCanvas.getLastPath());
                pathInfo.setWidth(svg.getDocumentViewBox().width());
                pathInfo.setHeight(svg.getDocumentViewBox().height());
                this.svgCache.put(svgName, pathInfo);
                ImageUtil.recycled(bitmap);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // The cached path is copied because transform changes the path in place, and the cached
        // one must stay in SVG units.
        Path path = new Path(pathInfo.getPath());
        Matrix matrix = new Matrix();

        // Image width per grid column divided by the piece's base size. For example, a 1200 px
        // image with 6 columns gives 200, and a base size of 100 gives 2.
        float scaleX = (this.imageConfig.getWidth() / this.gridColumns) / piece.basePuzzleSize;
        // Maps the view-box width to puzzleSize * scale pixels; puzzleSize 150, scale 0.9 and a
        // view-box width of 300 give 135 / 300 = 0.45.
        float svgScale = (piece.puzzleSize * this.scale) / pathInfo.getWidth();
        matrix.setScale(svgScale, svgScale);
        matrix.postTranslate(piece.posX * this.scale, piece.posY * this.scale);
        // postScale is applied last and about the origin, so it multiplies the translated position
        // as well as the size: posX 100 at scale 0.9 moves to 90, and with scaleX 2 to 180.
        matrix.postScale(scaleX, scaleX);
        path.transform(matrix);

        // The piece is filled at alpha 180 and then stroked 3 px with the same shader, which gives
        // the outline a thicker edge of image.
        paint.setAlpha(180);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        canvas.drawPath(path, paint);
    }

    /**
     * The body run by the timer task. It loads both images once, then draws pass after pass until
     * repeat is false. At the end it reports, stops the timer, waits a second and recycles
     * everything it made.
     */
    private void renderPuzzle() {
        Bitmap rgbBitmap;
        Bitmap maskBitmap;
        Bitmap piecesBitmap;
        Canvas piecesCanvas;
        int delayMs;
        // This one bitmap is passed to every callback and changed in place, so receivers see it
        // change and must copy it to keep it after recycling.
        Bitmap backgroundBitmap = Bitmap.createBitmap(this.targetWidth, this.targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.setDrawFilter(this.drawFilter);

        // Load the piece fill image and the background image once
        Bitmap rgb = ImageUtil.compressImage(this.sourcePath, this.targetWidth, this.targetHeight);
        // Both images are scaled to exactly the target size, so shader and background pixels line
        // up with canvas coordinates.
        rgbBitmap = ImageUtil.matrixBitmap(rgb, this.targetWidth, this.targetHeight);
        maskBitmap = ImageUtil.matrixBitmap(ImageUtil.compressImage(this.imagePath, this.targetWidth, this.targetHeight), this.targetWidth, this.targetHeight);

        piecesBitmap = Bitmap.createBitmap(this.targetWidth, this.targetHeight, Bitmap.Config.ARGB_8888);
        // Pieces pile up here during a pass, and the whole layer is composited onto the background
        // after each piece.
        piecesCanvas = new Canvas(piecesBitmap);
        piecesCanvas.setDrawFilter(this.drawFilter);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // With CLAMP tiling, a fill at any canvas point samples rgbBitmap at that same point, so
        // each piece shows the image region under its path.
        paint.setShader(new BitmapShader(rgbBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Paint backgroundPaint = new Paint();
        backgroundPaint.setAlpha(40);
        do {
            piecesCanvas.setDrawFilter(this.drawFilter);
            // The layer is cleared at the start of each pass so a repeat starts from an empty
            // board.
            piecesCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (this.drawBackground) {
                // The dark fill goes down first so the image drawn at alpha 40 blends over it.
                canvas.drawColor(Color.parseColor("#1d222d"));
            } else {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }

            // Draw background: faded image or plain white
            if (this.drawBackground) {
                if (this.highlightMode == 0) {
                    backgroundPaint.setAlpha(40);
                    canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, backgroundPaint);
                    notifyProgress(backgroundBitmap, 0.0f);
                } else {
                    backgroundPaint.setAlpha(255);
                    backgroundPaint.setColor(-1);
                    canvas.drawColor(-1);
                    notifyProgress(backgroundBitmap, 0.0f);
                }
            } else {
                notifyProgress(backgroundBitmap, 0.0f);
            }

            // Step delay per piece (~5s total, max 100ms per piece)
            if (5000 / this.totalPieces > 100) {
                delayMs = 100;
            } else {
                delayMs = 5000 / this.totalPieces;
            }

            Iterator<PuzzleGroupInfo> it2 = this.puzzleGroups.iterator();
            // The index runs across all groups, in group order and then piece order.
            int index = 0;
            while (it2.hasNext()) {
                for (PuzzleSubInfo piece : it2.next().values()) {
                    // Checked before each piece; returning here skips the final reports, the timer
                    // stop and the recycling.
                    if (this.cancelled) {
                        return;
                    }

                    if (this.highlightPending) {
                        this.highlightPending = false;
                        // The repeat redraws the background only; the next composite of
                        // piecesBitmap puts every piece drawn so far back on top.
                        canvas.drawColor(Color.parseColor("#1d222d"));
                        if (this.highlightMode == 0) {
                            backgroundPaint.setAlpha(40);
                            Rect source = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                            canvas.drawBitmap(maskBitmap, source, this.drawRect, backgroundPaint);
                        } else {
                            backgroundPaint.setAlpha(255);
                            backgroundPaint.setColor(-1);
                            canvas.drawRect(this.drawRect, backgroundPaint);
                        }
                    }

                    // Time spent drawing is measured so the sleep only tops up to delayMs.
                    long start = System.currentTimeMillis();
                    drawPuzzlePiece(piece, BaseApplication.getContext(), piecesCanvas, piecesBitmap, index, paint);
                    canvas.drawBitmap(piecesBitmap, 0.0f, 0.0f, (Paint) null);

                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed < delayMs && !this.fastMode) {
                        Tools.sleep(delayMs - elapsed);
                    }

                    int every = this.totalPieces;
                    // Throttles progress reports: 250 pieces give cadence 3, so indexes 0, 3, 6
                    // and so on report, and the last index always does.
                    int cadence = every < 100 ? 1 : every < 300 ? 3 : every <= 600 ? 4 : 6;
                    if (index % cadence == 0 || index >= this.totalPieces - 1) {
                        RenderCallback cb = this.callback;
                        if (cb != null) {
                            // The fraction is index / pieceCount, so the last piece reports
                            // (n-1)/n; 1.0 is reported only after the loop.
                            cb.onProgress(backgroundBitmap, (float) index / this.pieceCount);
                        }
                    }
                    index++;
                }
            }

            // Only while a callback is set, the piece layer is composited once more and 1.0 is
            // reported, five times in all.
            for (int i = 0; i < 5; i++) {
                if (this.callback != null) {
                    canvas.drawBitmap(piecesBitmap, 0.0f, 0.0f, (Paint) null);
                    RenderCallback cb2 = this.callback;
                    if (cb2 != null) {
                        cb2.onProgress(backgroundBitmap, 1.0f);
                    }
                }
            }

            if (this.repeat) {
                // Three-second pause between passes; cancel clears repeat, so the loop exits after
                // this pass if the cancel check did not return first.
                Tools.sleep(3000L);
            }
            this.drawBackground = true;
        } while (this.repeat);
        // Final progress and completion both receive backgroundBitmap.
        RenderCallback cb3 = this.callback;
        if (cb3 != null) {
            cb3.onProgress(backgroundBitmap, 1.0f);
        }
        RenderCallback cb4 = this.callback;
        if (cb4 != null) {
            cb4.onComplete(backgroundBitmap);
        }
        // Stopped so the task does not run again; the bitmap given to onComplete stays valid for
        // the one-second sleep before recycling.
        this.timerTask.stopTimer();
        Tools.sleep(1000L);
        this.renderCanvas = null;
        ImageUtil.recycled(piecesBitmap);
        ImageUtil.recycled(maskBitmap);
        ImageUtil.recycled(rgbBitmap);
        ImageUtil.recycled(backgroundBitmap);
        this.svgCache.clear();
        // The groups are cleared, so another run needs load again; pieceCount is not reset here.
        this.puzzleGroups.clear();
        System.gc();
    }

    /**
     * Returns the pieces' top-left corner plus a margin of 0.2115 of the first piece's size, in
     * piece coordinates without scale. For example, top-left (50, 80) and size 100 give (71.15,
     * 101.15), since the margin is negated before subtraction.
     */
    private float[] computeOffset() {
        if (this.puzzleGroups == null || this.puzzleGroups.size() == 0) {
            return new float[]{0.0f, 0.0f};
        }
        PointF topLeft = computeTopLeft();
        float scaledOffset = (this.puzzleGroups.get(0).values().get(0).puzzleSize * (-1.0f)) * 0.21149999f;
        return new float[]{topLeft.x - scaledOffset, topLeft.y - scaledOffset};
    }

    /**
     * Minimum posX and posY across all pieces, each taken on its own, so the two may come from
     * different pieces. The first piece seeds both, and an empty list gives (0, 0).
     */
    private PointF computeTopLeft() {
        int i = 0;
        float minX = 0.0f;
        float minY = 0.0f;
        for (PuzzleGroupInfo group : this.puzzleGroups) {
            Iterator<PuzzleSubInfo> it = group.values().iterator();
            while (it.hasNext()) {
                PuzzleSubInfo piece = it.next();
                if (i == 0) {
                    minX = piece.posX;
                    minY = piece.posY;
                } else {
                    if (piece.posX < minX) {
                        minX = piece.posX;
                    }
                    if (piece.posY < minY) {
                        minY = piece.posY;
                    }
                }
                i++;
            }
        }
        return new PointF(minX, minY);
    }

    /**
     * Picks the outline asset from the four edge values 0, 1 and -1. It branches on a zero left
     * edge, then top, then right, then bottom; when all four are nonzero it matches whole patterns
     * before single odd sides. For example, left 1, top 0 and right -1 pass neither right check
     * and give index 2. A zero left never looks at the right edge.
     */
    private String resolveSvgName(PuzzleSubInfo info) {
        String[] svgNames = getSvgNames();
        float puzzleSize = info.puzzleSize;
        int left = info.attLeft;
        if (left == 0) {
            if (info.attTop == 0) {
                return svgNames[0];
            }
            if (info.attBottom == 0) {
                return svgNames[9];
            }
            if (info.attTop == 1) {
                return svgNames[10];
            }
            return svgNames[11];
        } else {
            int top = info.attTop;
            if (top == 0) {
                int right = info.attRight;
                if (right == 0) {
                    if (left == -1) {
                        return svgNames[26];
                    }
                    return svgNames[3];
                } else if (right == 1) {
                    return svgNames[1];
                } else {
                    return svgNames[2];
                }
            } else {
                int right2 = info.attRight;
                if (right2 == 0) {
                    int bottom = info.attBottom;
                    if (bottom == 0) {
                        if (left == -1) {
                            return svgNames[6];
                        }
                        return svgNames[27];
                    } else if (bottom == 1) {
                        return svgNames[4];
                    } else {
                        return svgNames[5];
                    }
                } else {
                    int bottom2 = info.attBottom;
                    if (bottom2 == 0) {
                        if (right2 == 1) {
                            return svgNames[7];
                        }
                        return svgNames[8];
                    } else if (left == top && left == right2 && left == bottom2) {
                        if (left == -1) {
                            return svgNames[15];
                        }
                        return svgNames[14];
                    } else if (left == right2 && top == bottom2 && left != top) {
                        if (left == -1) {
                            return svgNames[12];
                        }
                        return svgNames[13];
                    } else if (left == top && right2 == bottom2) {
                        if (left == -1) {
                            return svgNames[24];
                        }
                        return svgNames[25];
                    } else if (left == -1 && left != top && left != right2) {
                        return svgNames[20];
                    } else {
                        if (top == -1 && top != left && top != bottom2) {
                            return svgNames[21];
                        }
                        if (right2 == -1 && right2 != left && right2 != top) {
                            return svgNames[22];
                        }
                        if (bottom2 == -1 && bottom2 != left && bottom2 != top) {
                            return svgNames[23];
                        }
                        if (left == 1 && left != top && left != right2) {
                            return svgNames[16];
                        }
                        if (top == 1 && top != left && top != bottom2) {
                            return svgNames[17];
                        }
                        if (right2 == 1 && right2 != left && right2 != top) {
                            return svgNames[18];
                        }
                    }
                }
            }
        }
        return svgNames[19];
    }

    /**
     * Fits the image's aspect ratio into the available box using integer arithmetic. A landscape
     * image is fitted with its width to availableHeight and its height capped at availableWidth.
     * For example, with 1080x1920 available, 2000x1000 becomes 1920x960, 1000x2000 becomes
     * 960x1920, and a square becomes 1080x1080. scale then equals targetWidth / image width, so
     * 1920 / 2000 = 0.96.
     */
    private void computeLayout() {
        BitmapConfig bitmapConfig = ImageUtil.getBitmapConfig(this.imagePath);
        int availableWidth;
        int availableHeight;
        if (this.repeat) {
            availableWidth = DeviceUtil.getScreenWidth();
            availableHeight = (int) ((DeviceUtil.getScreenHeight() * 2.0f) / 3.0f);
        } else {
            // Because screenWidth is overwritten below, a second start uses the previous fitted
            // width as the available width unless setBaseWidth is called again.
            availableWidth = this.screenWidth;
            availableHeight = 1920;
        }
        if (bitmapConfig.getWidth() > bitmapConfig.getHeight()) {
            this.screenWidth = availableHeight;
            this.screenHeight = (this.screenWidth * bitmapConfig.getHeight()) / bitmapConfig.getWidth();
            if (this.screenHeight > availableWidth) {
                this.screenHeight = availableWidth;
                this.screenWidth = (this.screenHeight * bitmapConfig.getWidth()) / bitmapConfig.getHeight();
            }
        } else if (bitmapConfig.getWidth() < bitmapConfig.getHeight()) {
            this.screenHeight = availableHeight;
            this.screenWidth = (this.screenHeight * bitmapConfig.getWidth()) / bitmapConfig.getHeight();
            if (this.screenWidth > availableWidth) {
                this.screenWidth = availableWidth;
                this.screenHeight = (this.screenWidth * bitmapConfig.getHeight()) / bitmapConfig.getWidth();
            }
        } else {
            this.screenHeight = Math.min(availableWidth, availableHeight);
            this.screenWidth = this.screenHeight;
        }
        this.targetWidth = this.screenWidth;
        this.targetHeight = this.screenHeight;
        this.scale = ((float) this.targetWidth) / bitmapConfig.getWidth();
        float[] offset = computeOffset();
        this.offsetX = offset[0];
        this.offsetY = offset[1];
        this.drawRect.set(0.0f, 0.0f, (float) this.targetWidth, (float) this.targetHeight);
    }

    private void notifyProgress(Bitmap bm, float progress) {
        if (this.callback != null) {
            callback.onProgress(bm, progress);
        }
    }

    /**
     * The loop sees cancelled before its next piece; stopping the timer here prevents further
     * runs.
     */
    public void cancel() {
        this.cancelled = true;
        this.repeat = false;
        if (this.timerTask != null) {
            this.timerTask.stopTimer();
        }
    }

    public void load(String code) {
        // Created here, so load must run before the render that applies this filter to every
        // canvas.
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        RenderParams saveParams = GameConfigDao.findByCode(code);
        if (saveParams != null) {
            PuzzleConfigInfo obj2 = (PuzzleConfigInfo) ValueTools.getObject(saveParams.getConfigData());
            if (obj2 != null) {
                this.puzzleGroups = obj2.getPuzzleGroupHistoryList();
                for (PuzzleGroupInfo group : this.puzzleGroups) {
                    group.setEdge(0.0f, 0.0f);
                    for (PuzzleSubInfo piece : group.values()) {
                        // Counts the pieces actually stored; it accumulates across calls to load.
                        this.pieceCount++;
                    }
                }
            }
            this.totalPieces = saveParams.getPuzzleSize();
            this.gridRows = saveParams.getPuzzleRow();
            this.gridColumns = saveParams.getPuzzleCol();
            this.sourcePath = saveParams.getIndexPath();
            AdCreative imageObj = ImageDao.findByCode(saveParams.getImageCode());
            this.maskPath = imageObj.getIndexPath();
            this.imagePath = imageObj.getPath();
            // Each stored path goes through getFilePath; a null source or image result marks the
            // load failed below.
            this.sourcePath = FileDownloader.getFilePath(this.sourcePath);
            this.maskPath = FileDownloader.getFilePath(this.maskPath);
            this.imagePath = FileDownloader.getFilePath(this.imagePath);
            this.imageConfig = ImageUtil.getBitmapConfig(this.imagePath);
            // A missing source or image path marks the load as failed, as does a code with no
            // saved record.
            if (this.sourcePath == null || this.imagePath == null) {
                this.loadFailed = true;
            }
        } else {
            this.loadFailed = true;
        }
    }

    /**
     * Can be called during a render; the loop repaints the background before its next piece.
     */
    public void setHighlight(int mode) {
        this.highlightPending = true;
        this.highlightMode = mode;
    }

    /**
     * A failed load completes at once with a null bitmap; otherwise the layout is fixed before the
     * timer begins rendering.
     */
    public void start() {
        if (this.loadFailed) {
            RenderCallback cb = this.callback;
            if (cb != null) {
                cb.onComplete(null);
                return;
            }
            return;
        }
        computeLayout();
        if (this.timerTask == null) {
            this.timerTask = new RenderTimerTask();
        }
        this.timerTask.startTimer();
    }

    /**
     * Builds a new array each call; resolveSvgName depends on these positions, so entries must not
     * be reordered.
     */
    private String[] getSvgNames() {
        return new String[]{"game_images/puzzle_bbac.svg", "game_images/puzzle_cbca.svg", "game_images/puzzle_abac.svg", "game_images/puzzle_cbba.svg", "game_images/puzzle_acbc.svg", "game_images/puzzle_caba.svg", "game_images/puzzle_acbb.svg", "game_images/puzzle_cacb.svg", "game_images/puzzle_acab.svg", "game_images/puzzle_bacb.svg", "game_images/puzzle_bcac.svg", "game_images/puzzle_baca.svg", "game_images/puzzle_acac.svg", "game_images/puzzle_caca.svg", "game_images/puzzle_cccc.svg", "game_images/puzzle_aaaa.svg", "game_images/puzzle_caaa.svg", "game_images/puzzle_acaa.svg", "game_images/puzzle_aaca.svg", "game_images/puzzle_aaac.svg", "game_images/puzzle_accc.svg", "game_images/puzzle_cacc.svg", "game_images/puzzle_ccac.svg", "game_images/puzzle_ccca.svg", "game_images/puzzle_ccca.svg", "game_images/puzzle_ccca.svg", "game_images/puzzle_abbc.svg", "game_images/puzzle_cabb.svg"};
    }

    /**
     * Captures the last path the SVG renderer draws. It also forces the renderer's paint to fill
     * with round caps and joins and anti-aliasing, which changes that paint object.
     */
    private class PathRecordingCanvas extends Canvas {
        private Path lastPath;

        public PathRecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            this.lastPath = path;
            super.drawPath(path, paint);
        }

        public Path getLastPath() {
            return this.lastPath;
        }
    }

    /**
     * The parsed outline with its view-box size; the width sets the scale in drawPuzzlePiece.
     */
    private class SvgPathInfo {
        private float height;
        private Path path;
        private float width;

        public Path getPath() {
            return this.path;
        }

        public float getWidth() {
            return this.width;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }

    /**
     * Started by start; each run of the task executes one full renderPuzzle.
     */
    private class RenderTimerTask extends BaseTimerTask {
        @Override
        public void run() {
            renderPuzzle();
        }
    }

    /**
     * onProgress gets the same shared bitmap with a fraction from 0 to 1; onComplete gets that
     * bitmap, or null when the load failed.
     */
    public interface RenderCallback {
        void onComplete(Bitmap bitmap);

        void onProgress(Bitmap bitmap, float progress);
    }

    /**
     * Sets the available width in non-repeat mode; it has an effect only before start and returns
     * this for chaining.
     */
    public PuzzleRenderer setBaseWidth(int baseWidth) {
        this.screenWidth = baseWidth;
        return this;
    }

    /**
     * Must precede start, since computeLayout switches to device bounds when repeat is set.
     */
    public void setRepeat() {
        this.repeat = true;
    }

    public PuzzleRenderer setFastMode() {
        this.fastMode = true;
        return this;
    }

    /**
     * Changes the mode without forcing a repaint; it takes effect at the next background paint.
     */
    public void setMode(int mode) {
        this.highlightMode = mode;
    }

    /**
     * The field is reread before every call, so the callback may be swapped or cleared while
     * rendering.
     */
    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    /**
     * Affects the first pass only, since the loop sets drawBackground back to true after each
     * pass.
     */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }
}
