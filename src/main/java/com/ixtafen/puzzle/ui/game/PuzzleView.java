/*
 * Renders a jigsaw board and drives all play on it. The upper area shows the board image, scaled
 * and panned, with colour, background and grid-line layers. A tray strip below it holds loose
 * groups, which a separate PuzzleSubNewView draws. onTouchEvent routes input by pointer count: one
 * finger drags the topmost group or pans the board, and two fingers pinch-zoom about their
 * midpoint. Releasing a group runs finishGroupDrop, which merges it with an overlapping neighbour,
 * may lock it at its home cell, re-sorts by z-index and flashes it. arrangeGroups and getGroupArea
 * lay out tray slots by zone, and saveData writes the board state through Paper on a background
 * thread.
 */
package com.ixtafen.puzzle.ui.game;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ixtafen.puzzle.entity.game.PuzzleConfigInfo;
import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.ui.base.BaseUI;
import com.tjbaobao.framework.utils.Equation;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import score.CacheStore;

import app.puzzle.GameConfig;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends BaseUI. Its onInitView hook does setup, and its onHandleMessage/sendMessage pair handles
 * deferred refresh, completion and release.
 */
public class PuzzleView extends BaseUI {

    RectF clipRect;

    public PuzzleView(Context context) {
        super(context);
    }

    private Rect srcRect;// 原圖的绘制区域
    private RectF contentRect;// 顯示前景圖区域
    /**
     * Pan offset in unscaled board units, not pixels. onDraw puts the board's left edge at
     * -translateX * contentScale * displayScale, so translateX 50 at contentScale 2 and
     * displayScale 1.5 shifts the board 150 px left.
     */
    private float translateX;// 原图X偏移位置
    private float translateY;// 原图Y偏移位置
    /**
     * Board zoom. applyPinchZoom keeps it between 1 (or scaleRange[0] while a hint is active) and
     * scaleRange[1]. updateRecoveryView shows the restore button whenever it differs from 1 or the
     * board is panned.
     */
    private float contentScale = 1.0f;// 原图缩放比例
    private Bitmap foregroundBitmap = null;// 前景图
    private Bitmap backgroundBitmap = null;// 背景图
    private Bitmap extraBitmap = null;
    private Canvas foregroundCanvas = null;// 前景图对应的画布
    private Canvas backgroundCanvas = null;// 背景图对应的画布
    /**
     * Factor from layout units to view pixels. Tray positions are multiplied by it alone; board
     * positions are multiplied by it and by contentScale together.
     */
    private float displayScale = 1.0f;
    private float pieceRatio = 1.0f;
    private float edgePadding;// 图片四边留白大小
    private String puzzleCode;// 拼图ID
    /**
     * Denominator for getProgress. Progress reaches 1 when the fixed groups together hold this
     * many pieces.
     */
    private int totalPieces = 400;// 拼图总块数
    private float pieceSize = 0;// 拼图小块的边长

    /**
     * Live groups keyed by groupId. A merge in finishGroupDrop removes the absorbed group's key,
     * so looking up a piece's groupId here can return null, and the scans skip that case.
     */
    private Map<Integer, PuzzleGroupInfo> groupMap = new HashMap<>();// 拼图所有小分块信息集合

    /**
     * The same groups ordered by ascending z-index, so later entries draw on top. It is re-sorted
     * with ZIndexComparator whenever a z-index changes, and in game type 0 it is rebuilt from
     * groupMap after each drop.
     */
    private ArrayList<PuzzleGroupInfo> groupList = new ArrayList<>();// 拼图所有小分块排序集合

    /**
     * Indexed [row][col] by each piece's home cell. showHintAt maps a tapped board point to a
     * piece through it, and finishGroupDrop scans it row by row when looking for an overlap.
     */
    private PuzzleSubInfo[][] subInfos;// 拼图小块网格

    private int rowCount;// 行数
    private int colCount;// 列数
    private float startScale;// 按下时的scale倍数
    float startTranslateX;
    float startTranslateY;
    float startOutScale;
    /**
     * Scale of groups sitting in the tray. Tray bounds add groupSize * 0.5 * (outScale - 1) as a
     * margin, so a group scaled about its centre still fits inside the tray.
     */
    private float outScale;// 缩放倍数

    private Paint paint;// 画笔
    private Bitmap edgeBitmap;
    private Bitmap lineBitmap;// 用于background辅助线的绘制

    private PuzzleConfigInfo configInfo;// 拼图参数配置集合

    private float imageWidth;// 原图总宽度
    private float imageHeight;// 原图总高度
    private float contentLeft;// 顯示內容距離顯示框左側距離
    private float contentTop;// 顯示內容距離顯示框上側距離
    /**
     * Board area height in view pixels. During a drag or release, a touch whose y is below this
     * value counts as over the board; any other y counts as over the tray.
     */
    private float puzzleBGWidth;// 顯示內容總寬度
    private float puzzleBGHeight;// 顯示內容總高度
    /**
     * Board area height in layout units. The tray begins just below this y and runs to viewHeight
     * / displayScale.
     */
    private float showAreaWidth;// 拼圖預設顯示區域寬
    private float showAreaHeight;// 拼圖預設顯示區域高

    /*已固定的拼图组记录*/
    private ArrayList<PuzzleGroupInfo> historyList = new ArrayList<>();
    private String lastRecord = null;

    /**
     * Mode 0 scatters tray groups at random and rebuilds groupList after each drop. Mode 1 lays
     * them out on a fixed grid through layoutScattered.
     */
    private int gameType = 0;// 游戏模式

    /**
     * When set, collectVisibleGroups hides interior pieces, meaning those with all four sides
     * non-flat, so only border pieces reach the tray. updateEdgeView switches it off once no loose
     * border piece is left in the tray.
     */
    private boolean showEdge = false;// 是否顯示邊框線
    private boolean showPuzzleMap = false;// 是否顯示選擇圖
    private boolean showPuzzleBG = false;// 是否顯示背景圖
    private boolean showLineBG = false;// 是否顯示背景空格線
    /**
     * Armed by toggleHint. While set, a short tap on the board calls showHintAt, zoom cannot drop
     * below scaleRange[0], and updateVisibleGroups returns without changing anything.
     */
    private boolean hintMode = false;// 是否開啟提示模式
    /**
     * Once set, onTouchEvent rejects every touch event.
     */
    public boolean isComplete = false;// 是否完成
    private boolean autoPuzzling = false;

    private int backgroundColor;
    private int boardColor;

    private View recoveryView;// 拼图中還原按鈕
    private View randomView;// 拼图中隨機按鈕
    private View edgeView;// 拼图中边框按钮

    private ImageTipView tipView;// 提示按钮
    private PuzzleCompleteListener puzzleListener;
    private LoadingProgressListener loadingProgressListener;
    private PuzzleSubNewView subView;//小块的绘制view
    private FinishView finishView;//完成視圖
    private NoviceTutorialView noviceView;
    /**
     * Index 0 is the zoom at which the tip button appears and grid lines reach full opacity. Index
     * 1 is the highest zoom applyPinchZoom allows.
     */
    private float[] scaleRange = new float[2];//缩放的范围
    Rect tempSrcRect = new Rect();
    RectF boardRect = new RectF();
    RectF hintRect = new RectF();
    volatile int drawState = 0;
    /**
     * Alpha of the background image layer in drawContent. updateAlphaFromScale moves it from 255
     * at zoom 1 down to 120 at scaleRange[0], while lineAlpha rises from 0 to 255 over the same
     * range.
     */
    int bgAlpha = 0;
    int lineAlpha = 0;
    private Rect tempRect = null;
    Paint fixedPaint = new Paint();
    /**
     * Clone of the group most recently locked in place. When it is non-null, drawFixedGroups
     * paints only its pieces into the foreground canvas instead of every fixed group.
     */
    private PuzzleGroupInfo fixedGroup = null;//固定显示的组
    /**
     * Set on a group touch-down. A second finger clears it, which makes later single-finger moves
     * do nothing and turns the release into a bare z-index update.
     */
    private boolean dragActive = false;//拖拽是否有效
    float lastProgress = 0;

    PaintFlagsDrawFilter drawFilter;// 抗锯齿属性容器

    private PuzzleGroupInfo selectedGroup = null;//当前选中的Group
    private float touchStartX = -1;//当前选中点x
    private float touchStartY = -1;//当前选中点y
    private boolean dragging = false;//是否处于拖拽状态
    float firstPointX = -1;//第一个点x
    float secondPointX = -1;//第二个点x
    float firstPointY = -1;//第一个点y
    float secondPointY = -1;//第二个点y
    float pinchCenterX = -1;//中心点x
    float pinchCenterY = -1;//中心点y
    /**
     * Finger distance at ACTION_POINTER_DOWN. The zoom factor on each move is the current distance
     * divided by this value.
     */
    float pinchStartDistance;
    float scrollDx = 0;
    float scrollDy = 0;
    boolean scrolling = false;
    /**
     * Groups currently occupying tray slots. scatterGroups and arrangeGroups add a group only
     * while fewer than 20 are held.
     */
    private ArrayList<PuzzleGroupInfo> animGroups = new ArrayList<>();//所有有动画的Group
    private long lastArrangeTime = 0;

    ValueAnimator scaleAnimator = null;

    /**
     * Number of tray groups in each of 10 zones, laid out as 2 rows by 5 columns with zone id =
     * row * 5 + column. getGroupArea rebuilds it on every call.
     */
    private Map<Integer, Integer> zoneCounts = new HashMap<>();// 每个区域中的拼图Group数
    /**
     * Latest animation destination per groupId. getGroupArea counts a group at this point, not its
     * current position, so a group still in flight counts where it will land.
     */
    private Map<Integer, PointF> targetPoints = new HashMap<>();
    /**
     * Number of groups getGroupArea has sent to each zone since arrangeGroups last reset all ten
     * entries to zero. It breaks ties between zones that are equally empty.
     */
    private Map<Integer, Integer> zoneAssignCounts = new HashMap<>();
    ValueAnimator flashAnimator;
    /**
     * A single worker thread, so queued non-urgent saves run one at a time in the order submitted.
     */
    ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    long lastSaveTime = 0;
    private int contentAlpha = 255;

    Bitmap hintBitmap = null;
    float hintX;
    float hintY;
    int hintRow = 0;
    int hintCol = 0;
    /**
     * True while a hint outline for cell hintRow/hintCol is drawn. It also keeps the zoom floor at
     * scaleRange[0].
     */
    boolean hintShowing = false;
    /**
     * Number of rows in the fixed grid that layoutScattered fills column by column.
     */
    private float scatterRows = 2.0f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onInitView(Context context, AttributeSet attr, int defStyle) {
        // resetState runs before initPaints because it resolves resource colours and installs
        // fresh group collections before anything reads them.
        resetState();
        initPaints();
    }

    @Override
    public void onHandleMessage(Message msg, int what, Object obj) {
        super.onHandleMessage(msg, what, obj);
        // Messages posted through BaseUI: 1 re-lays out the tray, 3 runs the completion sequence,
        // and 4 frees bitmaps and collections. onPuzzleComplete posts 4 five seconds after its
        // fade ends.
        switch (what) {
            case 1:
                // 强制刷新
                refresh();
                break;
            case 3:
                //点击完成
                onPuzzleComplete();
                break;
            case 4:
                //释放
                release();
                break;
            default:
                break;
        }
    }

    /**
     * Converts a board-unit pan offset into the pixel position of the board's edge. For example,
     * translateX 20 with contentScale 2 and displayScale 1.5 gives -60.
     */
    private float scaleOffsetX(float offsetX) {
        return -offsetX * (contentScale * displayScale);
    }

    private float scaleOffsetY(float offsetY) {
        return -offsetY * (contentScale * displayScale);
    }

    // ============================================================================================
    // 定义事件
    // ============================================================================================

    public interface PuzzleCompleteListener {
        /**
         * Called from onPuzzleComplete before the fade-out animation starts.
         */
        void onComplete();
    }

    /**
     * Declares no methods; setOnLoadingProgress only stores an instance of it.
     */
    public interface LoadingProgressListener {

    }

    /**
     * Replaces the group collections with new empty instances rather than clearing them, so
     * nothing still holding the old ones sees later changes.
     */
    private void resetState() {
        translateX = 0;
        translateY = 0;
        contentAlpha = 255;
        backgroundColor = getColorForRes(R.color.app_game_black);
        boardColor = getColorForRes(R.color.app_game_black_blue);
        groupMap = new HashMap<>();
        groupList = new ArrayList<>();
        historyList = new ArrayList<>();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#cfcfcf"));
        paint.setStyle(Paint.Style.FILL);
        // Applied to the view canvas in onDraw and to the foreground canvas in drawBoard, so
        // bitmaps drawn at non-integer scales are filtered and anti-aliased.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        boardRect = new RectF();
        tempSrcRect = new Rect();
        boardRect = new RectF();
        hintRect = new RectF();
    }


    /**
     * 刷新核心方法
     */
    private void refresh() {
        // requestArrange passes force=true, so groups already in tray slots also jitter, not only
        // newly added ones.
        requestArrange();
    }

    /**
     * Uniform value in [-5, 5): -5 plus Math.random() times 10.
     */
    private float getAngleRandom() {
        return (float) (-5 + Math.random() * 5 * 2);
    }

    /**
     * Always passes rebuildFixedCache=true, so the visible tray set is recomputed on every call.
     * forceCacheRefresh additionally repaints fixed groups into the foreground canvas.
     */
    private void invalidateBoard(boolean forceCacheRefresh,
                                 boolean rebuildAttentionCache) {
        drawBoard(forceCacheRefresh, rebuildAttentionCache, true, null);
    }

    /**
     * 托盘区域分为2行5列，选出拼图Group最少的区域
     */
    private RectF getGroupArea(PuzzleGroupInfo group) {
        RectF rectF;
        // Bounds below are in layout units and sized so that this group, scaled by outScale about
        // its centre, stays fully inside the tray. The top sits 3% of the tray height below
        // showAreaHeight, and the bottom keeps the scaled group above viewHeight / displayScale.
        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;
        float scale = outScale;
        // A group scaled by s about its centre has its visible top shifted by h * 0.5 * (1 - s).
        // For example, height 80 with outScale 0.5 gives topOffset -20, so posY may sit 20 units
        // higher.
        float topOffset = groupHeight * 0.5f * (scale - 1);
        float leftOffset = groupWidth * 0.5f * (scale - 1);
        float right = viewWidth / displayScale + leftOffset - groupWidth * scale;
        int left = (int) leftOffset;
        int top = (int) ((viewHeight / displayScale - showAreaHeight) * 0.03f + showAreaHeight + topOffset);
        int bottom = (int) (topOffset + showAreaHeight + (viewHeight / displayScale - showAreaHeight) - groupHeight * scale);
        // Integer zone size. A tray 500 units wide and 160 high gives zones 100 wide and 80 high.
        int areaWidth = ((int) right - left) / 5;
        int areaHeight = (bottom - top) / 2;
        // zoneAssignCounts must already hold all ten keys, which arrangeGroups fills; otherwise
        // the unboxing further down throws.
        zoneCounts.clear();
        for (int i = 0; i < 10; i++) {
            zoneCounts.put(i, 0);
        }
        // Groups lying below the tray bottom, such as those animateShuffle sent off-screen, are
        // not counted.
        for (PuzzleGroupInfo groupInfo : animGroups) {
            if (groupInfo.posY > bottom) {
                continue;
            }
            PointF p = targetPoints.get(groupInfo.groupId);
            if (p == null) {
                p = new PointF(groupInfo.posX, groupInfo.posY);
            }

            // Out-of-range indices are clamped to the nearest edge zone. A point 30 units left of
            // the tray falls in column 0, and one past the last row falls in row 1.
            int h = (int) ((p.y - top) / areaHeight);
            int w = (int) ((p.x - left) / areaWidth);
            if (h < 0) {
                h = 0;
            }
            if (w < 0) {
                w = 0;
            }
            if (h >= 2) {
                h = 1;
            }
            if (w >= 5) {
                w = 4;
            }
            int zoneId = h * 5 + w;
            zoneCounts.put(zoneId, zoneCounts.get(zoneId) + 1);
        }
        // The random zone is the fallback if no zone passes the tie-break scan below.
        int randomZone = (int) (Math.random() * 10);
        int minIn = 2;
        // Zone 2 wins outright while it has no groups and no assignments. Otherwise the scan takes
        // a zone whose group count is no larger than the best so far and whose assignment count is
        // lower than the current winner's, or zero.
        if (zoneAssignCounts.get(2) != 0 ||
                zoneCounts.get(2) != 0) {
            minIn = randomZone;
            int min = 0;
            int minCount = 0;
            for (int i = 0; i < 10; i++) {
                int count = zoneCounts.get(i);
                if (i == 0) {
                    minCount = zoneAssignCounts.get(0);
                    min = count;
                }
                if (count <= min) {
                    if (zoneAssignCounts.get(i) < minCount || zoneAssignCounts.get(i) == 0) {
                        min = count;
                        minIn = i;
                        minCount = zoneAssignCounts.get(i);
                    }
                }
            }
        }
        // Records the choice, so the next call in the same arrange pass prefers a different zone.
        zoneAssignCounts.put(minIn, zoneAssignCounts.get(minIn) + 1);
        int h = minIn / 5;
        int w = minIn % 5;
        // Trims 20% of the zone width from each side. A top-row zone also loses its lower 20%,
        // while a bottom-row zone keeps only its lower half. For example, zone 0 at left 0 and top
        // 400, size 100 by 80, gives (20, 400, 80, 464).
        float p = areaWidth * 0.2f;
        if (h == 0) {
            rectF = new RectF(w * areaWidth + left + p, h * areaHeight + top,
                    (w + 1) * areaWidth + left - p, (h + 1) * areaHeight + top - areaHeight * 0.2f);
        } else {
            rectF = new RectF(w * areaWidth + left + p, h * areaHeight + top + areaHeight * 0.5f,
                    (w + 1) * areaWidth + left - p, (h + 1) * areaHeight + top);
        }
        return rectF;
    }

    private void layoutScattered() {
        // With dis 1000 and scatterRows 2: padding = 100 and size = 1000 * (1 - 0.3) / 2 = 350.
        float dis = viewHeight / displayScale - edgePadding;
        float padding = dis * 0.1f;
        float size = dis * ((1 - 0.1f * (scatterRows + 1)) / scatterRows);
        int index = 0;
        for (int i = 0; i < groupList.size(); i++) {
            PuzzleGroupInfo puzzleGroupInfo = groupList.get(i);
            // Groups on the board, groups being dragged, and groups whose first piece is hidden
            // keep their place and do not use up a grid index.
            if (puzzleGroupInfo.isOut) {
                continue;
            }
            if (puzzleGroupInfo.isMove) {
                continue;
            }
            if (puzzleGroupInfo.values().get(0).isHide) {
                continue;
            }
            // Fills each column top to bottom. With two rows, index 3 gives row 1, column 1, so x
            // = 2 * 100 + 350 = 550 and y = showAreaHeight + 200 + 350.
            int h = (int) (index % scatterRows);
            int w = (int) (index / scatterRows);
            float tempPadding = (w + 1) * padding + w * size;
            puzzleGroupInfo.randomPosX = tempPadding;
            puzzleGroupInfo.randomPosY = showAreaHeight + (h + 1) * padding + h * size;
            puzzleGroupInfo.setPos(puzzleGroupInfo.randomPosX,
                    puzzleGroupInfo.randomPosY);
            index++;
        }
    }

    /**
     * Board groups keep their position but leave the animated state. Every other group gets a
     * random position inside the tray bounds.
     */
    private void scatterGroups() {
        for (int i = 0; i < groupList.size(); i++) {
            PuzzleGroupInfo groupInfo = groupList.get(i);
            if (groupInfo.isOut) {
                groupInfo.isAnim = false;
                groupInfo.isHide = false;
                continue;
            }
            float groupHeight = groupInfo.getGroupSize().height;
            float groupWidth = groupInfo.getGroupSize().width;
            float scale = outScale;
            float topOffset = groupHeight * 0.5f * (scale - 1);
            float left = groupWidth * 0.5f * (scale - 1);
            float top = (viewHeight / displayScale - showAreaHeight) * 0.03f + showAreaHeight + topOffset;
            float right = viewWidth / displayScale + left - groupWidth * scale;
            float bottom = topOffset + showAreaHeight + (viewHeight / displayScale - showAreaHeight) - groupHeight * scale;
            // The range [left, right] is the same inset range getGroupArea uses, so a scattered
            // group never pokes out of the tray.
            groupInfo.randomPosX = (float) (left + (right - left) * Math.random());
            groupInfo.randomPosY = (float) (top + (bottom - top) * Math.random());
            groupInfo.setPos(groupInfo.randomPosX, groupInfo.randomPosY);
            groupInfo.isMove = false;
            groupInfo.isAnimRun = false;
            // animGroups is appended to, not cleared, so groups already in it count toward the 20.
            // Groups beyond the limit are hidden until arrangeGroups frees a slot.
            if (animGroups.size() < 20) {
                groupInfo.isAnim = true;
                groupInfo.isHide = false;
                animGroups.add(groupInfo);
            } else {
                groupInfo.isAnim = false;
                groupInfo.isHide = true;
            }
        }
        subView.requestRedraw();
    }

    /**
     * Gives the released group a z-index one above the highest overlapping group and drops every
     * fixed group to 0. The cX and cY arguments are not read.
     */
    private void updateZIndex(float cX, float cY, PuzzleGroupInfo lastGroup) {
        //固定的Group的z_index置为0；与移动后的Group有交叉的Group中取最大的z_index，移动的Group赋值为其加一
        PointF movedPoint = new PointF(lastGroup.posX, lastGroup.posY);
        // The overlap square is the first piece's size times the scale at which the group is
        // drawn: outScale in the tray (below showAreaHeight), contentScale on the board.
        boolean isLarge = lastGroup.posY > showAreaHeight;
        float largeGroup = isLarge ? outScale : contentScale;
        float maxSize = lastGroup.values().get(0).puzzleSize * largeGroup;

        int max = 1;

        for (PuzzleGroupInfo groupI : groupMap.values()) {

            if (groupI.isFixed) {
                groupI.setZ_index(0);
            }

            PointF movePoint2 = new PointF(groupI.posX, groupI.posY);

            // Groups with z 0 (fixed) or Integer.MAX_VALUE (still being dragged) are ignored. For
            // example, overlaps at z 3 and 5 give the released group 6; no overlap gives 1.
            PointF imgPointCenter = Equation.isRectangleCross(movedPoint, movePoint2, maxSize, maxSize, maxSize, maxSize);

            if (imgPointCenter != null) {
                if (groupI.getZ_index() != 0 && groupI.getZ_index() != Integer.MAX_VALUE) {
                    if (groupI.getZ_index() >= max) {
                        max = groupI.getZ_index() + 1;
                    }
                }
            }
        }
        lastGroup.setZ_index(max);
    }

    /**
     * Synchronized because both the executor thread and ad-hoc threads from saveAsync can run it
     * at once, and it writes several fields into one shared configInfo.
     */
    private synchronized void saveData() {
        if (configInfo != null && subInfos != null && groupList != null) {
            // Progress is pushed to CacheStore only for a non-empty puzzle code. The full config
            // below is written even when the code is empty.
            if (puzzleCode != null && !puzzleCode.equals("")) {
                float progress = getProgress();
                if (progress != -1) {
                    CacheStore.updateGameProgress(puzzleCode, progress);
                }
            }

            // Snapshots groups, pieces, history, display flags and the current pan and zoom.
            // Restoring this config brings back the exact board state.
            configInfo.setPuzzleGroupHistoryList(historyList);
            configInfo.setPuzzleSubInfos(subInfos);
            configInfo.setPuzzleGroupInfoList(groupList);
            configInfo.setPuzzleGroupInfoMap(groupMap);
            configInfo.setShowEdge(showEdge);
            configInfo.setShowPuzzleBG(showPuzzleBG);
            configInfo.setShowPuzzleMap(showPuzzleMap);
            configInfo.setShowLineBG(showLineBG);
            configInfo.setGameType(gameType);
            configInfo.setScaleSizeContent(contentScale);
            configInfo.setTranslateContentX(translateX);
            configInfo.setTranslateContentY(translateY);
            // Stored in the Paper book "appConfig" under the puzzle code. A later save for the
            // same code replaces the earlier entry.
            Paper.book("appConfig").write(puzzleCode, configInfo);
        }
    }

    /**
     * Saves off the UI thread. An urgent call (sync true) bypasses the throttle and starts its own
     * thread, so it does not wait behind queued executor saves.
     */
    public void saveAsync(boolean sync) {
        if (lastSaveTime == 0) {
            lastSaveTime = System.currentTimeMillis();
        }
        // A non-urgent call within 1000 ms of the last accepted save is dropped. On the very first
        // call lastSaveTime has just been set to now, so between is 0 and a first non-urgent save
        // is skipped.
        long between = System.currentTimeMillis() - lastSaveTime;
        // 一秒钟以内的保存都被认为无效保存，过滤一下
        if (between < 1000 && !sync) {
            return;
        }
        lastSaveTime = System.currentTimeMillis();
        if (sync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveData();
                }
            }).start();
        } else {
            saveExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveData();
                }
            });
        }
    }

    public void requestSave() {
        saveAsync(false);
    }

    /**
     * Zooms about the pinch centre. lastIx/lastIy is the board point under the centre before the
     * scale changes, and translate is solved afterwards so that same point stays under the
     * fingers.
     */
    private void applyPinchZoom(float scaleFactor, float newPointF_x, float newPointF_y) {
        float lastIx = startTranslateX + newPointF_x / contentScale / displayScale;
        float lastIy = startTranslateY + newPointF_y / contentScale / displayScale;

        // startScale is fixed at ACTION_POINTER_DOWN, so scaleFactor is measured against the
        // gesture start rather than the previous move event.
        contentScale = startScale * scaleFactor;

        // At or below 1, zoom snaps to 1 and shows only the background, unless a hint is active,
        // in which case it is held at scaleRange[0].
        if (contentScale <= 1) {
            if (hintMode || hintShowing) {
                contentScale = scaleRange[0];
            } else {
                contentScale = 1;
                if (1 != scaleRange[1]) {
                    bgAlpha = 255;
                    lineAlpha = 0;
                }
            }
        } else if (contentScale > 1 && contentScale <= scaleRange[1]) {
            // Between the hint threshold and the maximum, the tip button is shown. Below the
            // threshold it is hidden, unless a hint forces zoom back up to scaleRange[0].
            if (contentScale >= scaleRange[0]) {
                if (tipView.getVisibility() == View.GONE) {
                    tipView.setVisibility(View.VISIBLE);
                }
            } else if (contentScale < scaleRange[0]) {
                if (hintMode || hintShowing) {
                    contentScale = scaleRange[0];
                } else {
                    if (tipView.getVisibility() == View.VISIBLE) {
                        tipView.setVisibility(View.GONE);
                    }
                }

            }
            updateAlphaFromScale();
        } else if (contentScale > scaleRange[1]) {
            if (contentScale >= scaleRange[1]) {
                // 显示ImageView
                if (tipView.getVisibility() == View.GONE) {
                    tipView.setVisibility(View.VISIBLE);
                }
            }
            contentScale = scaleRange[1];
            bgAlpha = 120;
            lineAlpha = 255;
        }

        // Example: startTranslateX 0, centre x 300, zoom from 1 to 2, displayScale 1 gives lastIx
        // 300, then translateX = 300 - 150 = 150. The board point at 300 is still under the
        // fingers.
        translateX = lastIx - newPointF_x / contentScale / displayScale;
        translateY = lastIy - newPointF_y / contentScale / displayScale;
        startTranslateX = translateX;
        startTranslateY = translateY;
    }

    private void handlePinch(MotionEvent event) {
        // Reads two pointers, which holds because onTouchEvent calls this only when the pointer
        // count is exactly 2.
        float newPointF_x0 = event.getX(0);
        float newPointF_y0 = event.getY(0);
        float newPointF_x1 = event.getX(1);
        float newPointF_y1 = event.getY(1);
        int action = event.getActionMasked(); // 使用getActionMasked()处理多点触控


        switch (action) {
            // Records the gesture baseline: finger positions, centre, distance, pan and both
            // scales.
            case MotionEvent.ACTION_POINTER_DOWN:

                // 记录初始触点位置
                firstPointX = newPointF_x0;
                firstPointY = newPointF_y0;
                secondPointX = newPointF_x1;
                secondPointY = newPointF_y1;
                pinchCenterX = (firstPointX + secondPointX) / 2;
                pinchCenterY = (firstPointY + secondPointY) / 2; // 计算中心点
                pinchStartDistance = (float) Equation.getDistanceBy2Dot(firstPointX, firstPointY, secondPointX, secondPointY); // 记录初始两指间距

                startTranslateX = translateX;
                startTranslateY = translateY;
                startScale = contentScale;

                startOutScale = outScale;
                break;

            case MotionEvent.ACTION_MOVE:

                // The shift of the finger midpoint since the gesture started drives a two-finger
                // pan on top of the zoom.
                float newCenterX = (newPointF_x0 + newPointF_x1) / 2;
                float newCenterY = (newPointF_y0 + newPointF_y1) / 2;

                float dx = newCenterX - pinchCenterX;
                float dy = newCenterY - pinchCenterY;

                // Moves are ignored while touchStartY holds a value greater than viewWidth.
                if (touchStartY > viewWidth) {
                    return;
                }

                // 计算当前两指间距
                float newDist = (float) Equation.getDistanceBy2Dot(newPointF_x0, newPointF_y0, newPointF_x1, newPointF_y1);

                // 计算缩放比例（调整偏移和缩放）
                float scaleFactor = newDist / pinchStartDistance;

                // Zoom is applied first; the pan adjustment on the next lines then uses the new
                // contentScale and the startTranslate values that applyPinchZoom just updated.
                applyPinchZoom(scaleFactor, newCenterX, newCenterY);

                translateX = startTranslateX - dx / contentScale / displayScale;
                translateY = startTranslateY - dy / contentScale / displayScale;

                // The group view receives the negated pan, because its origin is the board's
                // top-left on screen.
                subView.resetGroups(groupList, contentScale, outScale, new PointF(-translateX, -translateY));

                // A pinch past 1.5x or below 0.5x completes tutorial step 0. A midpoint shift
                // wider than 15% of the view completes step 1.
                if (scaleFactor > 1.5f || scaleFactor < 0.5f) {
                    if (noviceView != null) {
                        noviceView.skipStep(0);
                    }
                }

                if (Math.abs(dx) > viewWidth * 0.15f) {
                    // 滚动距离大于屏幕宽度的15% 触发新手引导
                    if (noviceView != null) {
                        noviceView.skipStep(1);
                    }
                }

                // 触发重绘
                invalidate();
                break;
            // When a finger lifts, the pinch ends: the visible tray set is rebuilt, the restore
            // button is updated, and a forced tray layout runs.
            case MotionEvent.ACTION_POINTER_UP:
                touchStartX = -1;
                touchStartY = -1;
                invalidate();
                invalidateBoard(false, true);
                updateRecoveryView();
                requestArrange();
                break;
        }
    }

    /**
     * Pans the board with one finger. It runs after handleGroupTouch for the same event, so
     * selectedGroup already shows whether this touch grabbed a group.
     */
    private void handleSingleTouch(MotionEvent event) {
        float newPointF_x = event.getX(0);
        float newPointF_y = event.getY(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pan starts only in the upper two thirds of the view and only when no group was
                // picked up by this touch-down.
                if (newPointF_y < viewHeight * 2 / 3 && selectedGroup == null) {
                    touchStartX = newPointF_x;
                    touchStartY = newPointF_y;
                    startTranslateX = translateX;
                    startTranslateY = translateY;
                    scrolling = true;
                    scrollDx = 0;
                    scrollDy = 0;
                } else {
                    scrolling = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {

                    float dx = newPointF_x - touchStartX;
                    float dy = newPointF_y - touchStartY;

                    scrollDx = dx;
                    scrollDy = dy;

                    // The drag is converted into board units against the starting pan. A 30 px
                    // drag right at contentScale 1.5 and displayScale 1 lowers translateX by 20,
                    // so the board follows the finger.
                    translateX = startTranslateX - dx / contentScale / displayScale;
                    translateY = startTranslateY - dy / contentScale / displayScale;

                    subView.resetGroups(groupList, contentScale, outScale, new PointF(-translateX, -translateY));

                    if (Math.abs(dx) > viewWidth * 0.15f) {
                        // 滚动距离大于屏幕宽度的15% 触发新手引导
                        if (noviceView != null) {
                            noviceView.skipStep(1);
                        }
                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // A tap moving under 10 px on each axis counts as a tap rather than a pan. In
                    // hint mode the pixel point is converted to board units before showHintAt.
                    if (hintMode &&
                            Math.abs(scrollDx) < 10 &&
                            Math.abs(scrollDy) < 10) {
                        showHintAt(newPointF_x / contentScale / displayScale + translateX, newPointF_y / contentScale / displayScale + translateY);
                    }
                    touchStartX = -1;
                    touchStartY = -1;
                    invalidate();
                    invalidateBoard(false, true);
                    updateRecoveryView();
                    requestArrange();
                }
                scrolling = false;
                break;
        }
    }

    /**
     * Returns the touched group with the highest z-index, or null if none is touched. On a z-index
     * tie, the first match in groupMap iteration order wins.
     */
    private PuzzleGroupInfo findTopGroupAt(float x, float y) {
        ArrayList<PuzzleGroupInfo> groupInfos = getGroupsAt(x, y);
        int topZ = -1;
        PuzzleGroupInfo topGroupInfo = null;
        for (PuzzleGroupInfo groupInfo : groupInfos) {
            if (groupInfo.getZ_index() > topZ) {
                topZ = groupInfo.getZ_index();
                topGroupInfo = groupInfo;
            }
        }
        return topGroupInfo;
    }

    private ArrayList<PuzzleGroupInfo> getGroupsAt(float x, float y) {
        ArrayList<PuzzleGroupInfo> groupInfos = new ArrayList<>();
        for (PuzzleGroupInfo groupInfo : groupMap.values()) {
            // Only groups on the board or in a tray slot can be picked up, and not while fixed or
            // in mid-flight. checkTouch receives both transforms because board and tray groups use
            // different coordinate systems.
            if ((groupInfo.isOut || groupInfo.isAnim)
                    && !groupInfo.isFixed()
                    && !groupInfo.isAnimRun
                    && groupInfo.checkTouch(x, y, contentScale, puzzleBGHeight, translateX, translateY, outScale, displayScale)) {
                groupInfos.add(groupInfo);
            }
        }
        return groupInfos;
    }

    /**
     * x and y are board units. A repeat tap while an outline is already shown is ignored.
     */
    private void showHintAt(float x, float y) {
        if (hintShowing) {
            return;
        }
        // All pieces are taken to share one size, so the first piece of the first group serves as
        // the reference. The outline is offset by 0.2115 of the piece size, the same margin
        // isInView and getPieceOrigin use.
        PuzzleSubInfo puzzleSubInfo0 = groupList.get(0).values().get(0);
        float delaySize = 0.2115f * puzzleSubInfo0.puzzleSize;
        // Truncates to a home cell. With contentLeft 50 and basePuzzleSize 100, x 305 gives column
        // 2.
        int w = (int) ((x - contentLeft) / puzzleSubInfo0.basePuzzleSize);
        int h = (int) ((y - contentTop) / puzzleSubInfo0.basePuzzleSize);
        if (w < 0 || h < 0 || w >= colCount || h >= rowCount) {
            return;
        }
        PuzzleSubInfo sub = subInfos[h][w];
        PuzzleGroupInfo group = groupMap.get(sub.groupId);
        // Only a loose piece gets a hint. A tip is used only when some remain, so the count never
        // goes below zero.
        if (!group.isFixed) {
            if (GameConfig.getTipToolNum() > 0) {
                GameConfig.setTipToolNum(GameConfig.getTipToolNum() - 1);
            }
            tipView.setTipNum(GameConfig.getTipToolNum());
            hintShowing = true;
            toggleHint();

            // Every tray group is hidden so the hinted group is the only one shown in the tray.
            for (PuzzleGroupInfo puzzleGroupInfo : animGroups) {
                puzzleGroupInfo.isHide = true;
            }
            // A board group that is not in view is reclassed as a tray group and rises from below
            // the screen. A visible board group is instead carried down from its board spot.
            if (group.isOut && !isInView(group)) {
                group.isOut = false;
            }
            group.isHide = false;
            // Top-left of the outline in board units, matching getPieceOrigin(h, w).
            float tempX = contentLeft + w * puzzleSubInfo0.basePuzzleSize - delaySize;
            float tempY = contentTop + h * puzzleSubInfo0.basePuzzleSize - delaySize;
            hintX = tempX;
            hintY = tempY;
            // The old outline is recycled first. The template is then copied into a mutable
            // bitmap, tinted and scaled to one piece, before the shared cache is cleared.
            ImageUtil.recycled(hintBitmap);
            hintBitmap = PuzzleSubUtil.getPuzzleTemplateLine(sub).copy(Bitmap.Config.ARGB_8888, true);
            PuzzleSubUtil.imageLruCacheClean();
            hintBitmap = ImageUtil.tintBitmap(hintBitmap, Color.parseColor("#00C1BF"));
            hintBitmap = ImageUtil.matrixBitmap(hintBitmap, puzzleSubInfo0.puzzleSize, puzzleSubInfo0.puzzleSize);

            lineBitmap = ImageUtil.tintBitmap(lineBitmap, Color.parseColor("#838C93"));
            hintRow = h;
            hintCol = w;
            if (group.isOut) {
                animateToTray(group);
            } else {
                animateFromBottom(group);
            }
        } else {
            ImageUtil.recycled(hintBitmap);
            hintBitmap = null;
        }
        invalidate();
    }

    /**
     * t = (contentScale - 1) / (scaleRange[0] - 1), clamped to [0, 1]. With threshold 3 and zoom
     * 2, t = 0.5, which gives lineAlpha 127 and bgAlpha 67 + 120 = 187.
     */
    private void updateAlphaFromScale() {
        int progress = (int) ((contentScale - 1) / (scaleRange[0] - 1) * 255);
        int progress120 = (int) ((1 - (contentScale - 1) / (scaleRange[0] - 1)) * 135);

        progress = (progress > 255) ? 255 : progress;
        progress = (progress < 0) ? 0 : progress;

        progress120 = (progress120 > 135) ? 135 : progress120;
        progress120 = (progress120 < 0) ? 0 : progress120;
        progress120 += 120;

        bgAlpha = progress120;
        lineAlpha = progress;
    }

    /**
     * Picks up and drags one group, switching it between board coordinates (board units) and tray
     * coordinates (layout units) as the finger crosses puzzleBGHeight.
     */
    private void handleGroupTouch(MotionEvent event) {
        float newPointF_x = event.getX(0);
        float newPointF_y = event.getY(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any running scale animation is cancelled before the new group takes over.
                // Otherwise it would keep changing tempScale on the previously dragged group.
                PuzzleGroupInfo topGroupInfo = findTopGroupAt(newPointF_x, newPointF_y);
                selectedGroup = topGroupInfo;
                if (selectedGroup != null) {
                    if (scaleAnimator != null) {
                        scaleAnimator.cancel();
                        scaleAnimator.removeAllUpdateListeners();
                    }
                    dragActive = true;

                    touchStartX = newPointF_x;
                    touchStartY = newPointF_y;

                    selectedGroup.press();
                    selectedGroup.isMove = true;

                    // Sorting right after setting the max z-index puts the dragged group last in
                    // groupList.
                    selectedGroup.setZ_index(Integer.MAX_VALUE);//赋值最后移动的顺序为max最后进行绘制
                    Collections.sort(groupList, new ZIndexComparator());

                    // Starting scale: 1 if the group is on the board, outScale if it is in the
                    // tray.
                    if (selectedGroup.isOut) {
                        selectedGroup.tempScale = 1;
                    } else {
                        selectedGroup.tempScale = outScale;
                    }
                    subView.startMove(selectedGroup, contentScale, outScale, new PointF(-translateX, -translateY));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = newPointF_x - touchStartX;
                float dy = newPointF_y - touchStartY;

                if (selectedGroup != null) {
                    float posX = selectedGroup.posX;
                    float groupWidth = selectedGroup.getGroupSize().width;
                    float posY = selectedGroup.posY;
                    float groupHeight = selectedGroup.getGroupSize().height;

                    float newScale = displayScale;
                    float newScale2 = contentScale;
                    // After a second finger cleared dragActive, remaining single-finger moves
                    // leave the group where it is.
                    if (!dragActive) {
                        return;
                    }
                    if (newPointF_y < puzzleBGHeight) {
                        // Crossing from tray to board re-anchors the group so its centre sits
                        // under the finger in board units, lifted 30 dp. Its scale then animates
                        // from outScale / contentScale to 1, and the deltas restart at zero.
                        if (!selectedGroup.isOut) {
                            selectedGroup.setPos(newPointF_x / newScale2 / newScale + translateX - selectedGroup.getCenterFOffset().x,
                                    newPointF_y / contentScale / displayScale + translateY - selectedGroup.getCenterFOffset().y - Tools.dpToPx(30) / contentScale);
                            animateScale(outScale / contentScale, 1, selectedGroup);
                            touchStartX = newPointF_x;
                            touchStartY = newPointF_y;
                            dx = 0;
                            dy = 0;
                        }
                        selectedGroup.isOut = true;
                        // Board moves are divided by both scales, so the group tracks the finger
                        // at any zoom.
                        selectedGroup.move(dx / contentScale / displayScale, dy / contentScale / displayScale);
                    } else {
                        // Crossing back into the tray re-anchors the group in layout units, then
                        // scales it from contentScale to outScale.
                        if (selectedGroup.isOut) {
                            selectedGroup.isOut = false;
                            selectedGroup.setPos(newPointF_x / newScale - selectedGroup.getCenterFOffset().x, newPointF_y / displayScale - selectedGroup.getCenterFOffset().y);
                            animateScale(contentScale, outScale, selectedGroup);
                            touchStartX = newPointF_x;
                            touchStartY = newPointF_y;
                            dx = 0;
                            dy = 0;
                        }
                        selectedGroup.move(dx / displayScale, dy / displayScale);
                        if (!dragging) {
                            dragging = true;
                        }
                    }
                    subView.refreshIfMoving();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // handleGroupRelease runs before the save so the saved state already holds any
                // merge or lock. ACTION_CANCEL also passes through it, but finishGroupDrop acts
                // only on ACTION_UP.
                handleGroupRelease(event);
                touchStartX = -1;
                touchStartY = -1;
                dragging = false;
                requestSave();
                selectedGroup = null;
                break;
        }
    }

    private void handleGroupRelease(MotionEvent event) {
        float newPointF_x = event.getX(0);
        float newPointF_y = event.getY(0);
        if (selectedGroup != null) {
            // A drag cancelled by a second finger only updates the z-index. No merge, lock or tray
            // placement happens.
            if (!dragActive) {
                selectedGroup.isMove = false;
                updateZIndex(newPointF_x, newPointF_y, selectedGroup);
                Collections.sort(groupList, new ZIndexComparator());
                return;
            }
            dragActive = false;
            selectedGroup.isMove = false;
            // A group dropped in the tray is clamped into the tray bounds, the same inset box
            // getGroupArea and scatterGroups use.
            if (newPointF_y < puzzleBGHeight) {
                selectedGroup.tempScale = 1;
            } else {
                selectedGroup.tempScale = outScale;
                if (!selectedGroup.isOut) {
                    float groupHeight = selectedGroup.getGroupSize().height;
                    float groupWidth = selectedGroup.getGroupSize().width;
                    float scale = outScale;
                    float topOffset = groupHeight * 0.5f * (scale - 1);
                    float left = 0.5f * groupWidth * (scale - 1);
                    float top = (viewHeight / displayScale - showAreaHeight) * 0.03f + showAreaHeight + topOffset;
                    float bottom = topOffset + showAreaHeight + (viewHeight / displayScale - showAreaHeight) - groupHeight * scale;
                    float right = viewWidth / displayScale + left - groupWidth * scale;

                    float tempX = selectedGroup.posX;
                    float tempY = selectedGroup.posY;
                    tempX = tempX > right ? right : (tempX < left ? left : tempX);
                    tempY = tempY > bottom ? bottom : (tempY < top ? top : tempY);
                    selectedGroup.setPos(tempX, tempY);
                }

                selectedGroup.isMove = false;
                selectedGroup.initMinPox();
            }

            finishGroupDrop(event, selectedGroup);
            // A group released on the board triggers an unforced tray layout. One released in the
            // tray takes a slot, even beyond the 20 that arrangeGroups would admit.
            if (newPointF_y < puzzleBGHeight) {
                invalidateBoard(false, true);
                arrangeGroups(false);
            } else {
                invalidateBoard(false, true);
                selectedGroup.isAnim = true;
                if (!animGroups.contains(selectedGroup)) {
                    animGroups.add(selectedGroup);
                }
            }
            invalidate();
        }
        selectedGroup = null;
    }

    /**
     * Synchronized with saveData so a save cannot snapshot groupMap halfway through a merge.
     */
    private synchronized void finishGroupDrop(MotionEvent event, PuzzleGroupInfo lastGroup) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (lastGroup == null) {
                return;
            }
            lastGroup.isMove = false;
            PuzzleGroupInfo clone = null;
            // The clone is marked fixed and used for the flash effect and the foreground repaint.
            // If cloning fails, clone stays null.
            try {
                clone = (PuzzleGroupInfo) lastGroup.clone();
                clone.isFixed = true;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            float newPointF_x = event.getX();
            float newPointF_y = event.getY();
            boolean isUpdateGroups = false; // 检测组是否改变。
            // Cells are scanned in row-major order, and only the first loose piece that overlaps
            // merges, so one drop joins at most one neighbour group.
            PuzzleSubInfo sub;
            sub:
            for (int h = 0; h < rowCount; h++) {
                for (int w = 0; w < colCount; w++) {
                    sub = subInfos[h][w];
                    int groupId = sub.groupId;
                    PuzzleGroupInfo groupI = groupMap.get(groupId);
                    if (groupI == null || groupI.isFixed) {
                        continue;
                    }
                    if (lastGroup.checkCross(sub, outScale, displayScale)) {
                        // 与目标拼图交叉，则拼图融合
                        if (lastGroup.isFixed) {
                            // A fixed dropped group absorbs the other group. Otherwise the dropped
                            // group is absorbed, its key is removed, and lastGroup then refers to
                            // the surviving group.
                            lastGroup.add(groupI);
                            groupMap.remove(groupI.groupId);
                        } else {
                            groupI.add(lastGroup);
                            groupMap.remove(lastGroup.groupId);
                            lastGroup = groupI;
                        }
                        isUpdateGroups = true;
                        break sub;
                    }
                }
            }
            // 检查拼图组是否到达正确位置
            if (lastGroup.checkEdge(contentLeft, contentTop, contentScale)) {
                // If the locked group contains the hinted cell, the hint ends and the first-tip
                // flag is cleared. The group is then appended to historyList for the completion
                // replay.
                if (hintShowing) {
                    for (PuzzleSubInfo groupValue : lastGroup.values()) {
                        if (groupValue.numRow == hintRow && groupValue.numCol == hintCol) {
                            GameConfig.setFirstTip(false);
                            resetHint();
                        }
                    }
                }
                historyList.add(lastGroup);
                isUpdateGroups = true;
            }

            if (gameType == 0) {
                // Uses selectedGroup, the group originally picked up, which may have just been
                // absorbed. groupList is then rebuilt so merged-away groups disappear from
                // drawing.
                updateZIndex(newPointF_x, newPointF_y, selectedGroup);
                groupList.clear();
                for (PuzzleGroupInfo groupInfo : groupMap.values()) {
                    groupList.add(groupInfo);
                }
                Collections.sort(groupList, new ZIndexComparator());
            }


            // In the tray, a multi-piece group is sent back to the board unless hint mode is on.
            // It is centred in the visible board area with scale 1, and a toast is shown.
            if (!lastGroup.isOut && lastGroup.values().size() > 1 && !hintMode) {
                lastGroup.isOut = true;
                lastGroup.getGroupSize(lastGroup.values().get(0));
                lastGroup.initMinPox();

                // showAreaWidth / contentScale is the visible width in board units. For example,
                // 600 at zoom 2 is 300, so a 100-wide group lands at 100 + translateX, plus its
                // pos-to-minPos offset.
                float tempX = (showAreaWidth / contentScale - lastGroup.getGroupSize().width) / 2 + translateX + (lastGroup.posX - lastGroup.minPosX);
                float tempY = (showAreaHeight / contentScale - lastGroup.getGroupSize().height) / 2 + translateY + (lastGroup.posY - lastGroup.minPosY);
                lastGroup.setPos(tempX, tempY);
                lastGroup.tempScale = 1;
                Tools.showToast(Tools.getResString(R.string.tip_game_can_not_puzzle));

            }

            subView.endMove();

            //将当前组通知更新ui
            if (isUpdateGroups) {
                // Only a newly locked group replaces fixedGroup, so drawFixedGroups paints just
                // that clone into the foreground canvas.
                if (lastGroup.isFixed) {
                    fixedGroup = clone;
                }
                subView.updateSmallView(lastGroup);
                flashGroup(40, clone);
            }

            // Both buttons depend on which loose groups remain, so they are rechecked after every
            // drop.
            updateRandomView();
            updateEdgeView();
        }
    }

    /**
     * 托盘中的组移出屏幕底部
     */
    private void animateShuffle(PuzzleGroupInfo group) {
        // Sends a tray group off the bottom of the screen and hides it when done. A group being
        // dragged is skipped, and frame updates stop touching it once a drag begins.
        if (group.isMove) {
            return;
        }
        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;
        float scale = outScale;
        float left = 0.5f * groupWidth * (scale - 1);
        float right = viewWidth / displayScale + left + groupWidth * scale;
        group.tempScale = scale;
        PointF animBeginPoint = new PointF(group.posX, group.posY);
        // Random x across the tray width, extended 100 px (in layout units) to the left. y is 100
        // px past the bottom, beyond getGroupArea's bottom bound, so the group is no longer
        // counted in any zone.
        float bX = (float) (Math.random() * (right - left + 100 / displayScale) - 100 / displayScale);
        float bY = groupHeight * 0.5f * (scale - 1) + showAreaHeight + (viewHeight / displayScale - showAreaHeight) + 100 / displayScale;
        PointF animEndPoint = new PointF(bX, bY);
        // The target is recorded before the animation starts, so a getGroupArea call in the same
        // arrange pass already sees this group leaving.
        PointF lastPoint = targetPoints.get(group.groupId);
        if (lastPoint == null) {
            lastPoint = new PointF(animEndPoint.x, animEndPoint.y);
        } else {
            lastPoint.setX(animEndPoint.x);
            lastPoint.setY(animEndPoint.y);
        }
        targetPoints.put(group.groupId, lastPoint);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), animBeginPoint, animEndPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF pointF = (PointF) animation.getAnimatedValue();
                    group.setPos(pointF.x, pointF.y);
                    subView.requestRedraw();
                }
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                group.isAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                group.isAnim = false;
                group.isHide = true;
                group.isAnimRun = false;
                subView.requestRedraw();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                group.isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(350);
        animator.start();
    }

    private void animateToGridArea(PuzzleGroupInfo group) {
        // Flies a group up from below the screen into a random point inside a tray zone chosen by
        // getGroupArea.
        if (group.isMove) {
            return;
        }
        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;
        float scale = outScale;
        float topOffset = groupHeight * 0.5f * (scale - 1);
        float left = groupWidth * 0.5f * (scale - 1);
        float right = viewWidth / displayScale + left - groupWidth * scale;
        // Calling getGroupArea here also bumps that zone's assignment count, which steers the next
        // group elsewhere.
        RectF rectF = getGroupArea(group);

        float animEndX = (float) (rectF.left + Math.random() * rectF.width());
        float animEndY = (float) (rectF.top + Math.random() * rectF.height());

        PointF lastPoint = targetPoints.get(group.groupId);
        if (lastPoint == null) {
            lastPoint = new PointF(animEndX, animEndY);
        } else {
            lastPoint.setX(animEndX);
            lastPoint.setY(animEndY);
        }
        targetPoints.put(group.groupId, lastPoint);
        group.tempScale = outScale;
        float bX = (float) ((right - left + 100 / displayScale) * Math.random() - 100 / displayScale);
        float bY = topOffset + showAreaHeight + (viewHeight / displayScale - showAreaHeight) + 100 / displayScale;
        PointF animBeginPoint = new PointF(bX, bY);

        PointF animEndPoint = new PointF(animEndX, animEndY);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), animBeginPoint, animEndPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF pointF = (PointF) animation.getAnimatedValue();
                    group.setPos(pointF.x, pointF.y);
                    subView.invalidate();
                }
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                group.isAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                group.isAnimRun = false;
                subView.requestRedraw();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(350);
        animator.start();
    }

    private void animateFromBottom(PuzzleGroupInfo group) {
        // Raises a group from below the screen to the tray centre and adds it to animGroups
        // directly, without the 20-slot check.
        if (group.isMove) {
            return;
        }
        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;
        float scale = outScale;
        float left = groupWidth * 0.5f * (scale - 1);
        float right = viewWidth / displayScale + left - groupWidth * scale;

        group.tempScale = scale;
        group.isAnim = true;
        animGroups.add(group);
        float bX = (float) ((right - left + 100 / displayScale) * Math.random() - 100 / displayScale);
        float bY = groupHeight * 0.5f * (scale - 1) + showAreaHeight
                + (viewHeight / displayScale - showAreaHeight) + 100 / displayScale;

        PointF animBeginPoint = new PointF(bX, bY);

        // x centres the group in the board width. y is the tray's midpoint converted from pixels
        // to layout units, minus half the group height.
        PointF animEndPoint = new PointF(showAreaWidth / 2 - groupWidth / 2, (puzzleBGHeight + (viewHeight - puzzleBGHeight) / 2) / displayScale - groupHeight / 2);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), animBeginPoint, animEndPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF pointF = (PointF) animation.getAnimatedValue();

                    group.setPos(pointF.x, pointF.y);
                    subView.requestRedraw();
                }
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                group.isAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                group.isAnimRun = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(350);
        animator.start();
    }

    private void animateToTray(PuzzleGroupInfo group) {
        // The animation runs in screen pixels, from the group's on-screen centre to the tray
        // centre; each frame is converted back into group coordinates.
        float beginX = (group.posX - translateX + group.getGroupSize().width / 2) * displayScale * contentScale;
        float beginY = (group.posY - translateY + group.getGroupSize().height / 2) * displayScale * contentScale;
        PointF animBeginPoint = new PointF(beginX, beginY);

        // isMove is set for the whole flight, so layout passes and other animators leave this
        // group alone, as they would during a finger drag.
        group.isMove = true;

        group.tempScale = 1;
        group.press();
        group.setZ_index(Integer.MAX_VALUE);//赋值最后移动的顺序为max最后进行绘制
        Collections.sort(groupList, new ZIndexComparator());
        subView.startMove(group, contentScale, outScale, new PointF(-translateX, -translateY));


        PointF animEndPoint = new PointF(puzzleBGWidth / 2, puzzleBGHeight + (viewHeight - puzzleBGHeight) / 2);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), animBeginPoint, animEndPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Deltas are measured from the start point, or from the crossing point once
            // re-anchored, matching how a drag passes deltas from the touch-down point after
            // press().
            float lastX = animBeginPoint.x;
            float lastY = animBeginPoint.y;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();

                float newScale = displayScale;
                float newScale2 = contentScale;
                float posX = pointF.x;
                float posY = pointF.y;
                float dx = posX - lastX;
                float dy = posY - lastY;
                // Once the path passes the board edge, minus half the group's centre offset, the
                // group switches to tray coordinates and its scale animates to outScale.
                if (posY > puzzleBGHeight - group.getCenterFOffset().y / 2) {
                    if (group.isOut) {
                        group.isOut = false;
                        group.setPos(
                                posX / displayScale - group.getCenterFOffset().x,
                                posY / displayScale - group.getCenterFOffset().y);
                        animateScale(contentScale, outScale, group);
                        lastX = posX;
                        lastY = posY;
                        dx = 0;
                        dy = 0;
                    }
                    group.move(dx / displayScale, dy / displayScale);
                } else {
                    group.move(dx / newScale2 / newScale, dy / newScale2 / newScale);
                }
                subView.refreshIfMoving();
            }
        });

        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On landing, the group becomes a tray slot group and the drag state in the group
                // view is closed.
                group.isMove = false;
                group.isAnim = true;
                animGroups.add(group);
                subView.endMove();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(550);
        animator.start();
    }

    private void animateJitter(PuzzleGroupInfo group) {
        // Nudges a tray group by up to 20 units on each axis, clamped to the tray bounds. Repeated
        // forced layouts therefore shuffle groups slightly without leaving the tray.
        if (group.isMove) {
            return;
        }
        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;
        float scale = outScale;
        float topOffset = groupHeight * 0.5f * (scale - 1);
        float left = groupWidth * 0.5f * (scale - 1);
        float top = (viewHeight / displayScale - showAreaHeight) * 0.03f + showAreaHeight + topOffset;
        float bottom = topOffset + showAreaHeight + (viewHeight / displayScale - showAreaHeight) - groupHeight * scale;
        float right = viewWidth / displayScale + left - groupWidth * scale;
        float animEndX = group.posX + (float) (Math.random() * 20 * 2 - 20);
        float animEndY = group.posY + (float) (Math.random() * 20 * 2 - 20);

        PointF animBeginPoint = new PointF(group.posX, group.posY);
        animEndX = animEndX < left ? left : animEndX;
        animEndX = animEndX > right ? right : animEndX;
        animEndY = animEndY < top ? top : animEndY;
        animEndY = animEndY > bottom ? bottom : animEndY;
        PointF lastPoint = targetPoints.get(group.groupId);
        if (lastPoint == null) {
            lastPoint = new PointF(animEndX, animEndY);
        } else {
            lastPoint.setX(animEndX);
            lastPoint.setY(animEndY);
        }
        targetPoints.put(group.groupId, lastPoint);
        PointF animEndPoint = new PointF(animEndX, animEndY);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), animBeginPoint, animEndPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF pointF = (PointF) animation.getAnimatedValue();

                    group.setPos(pointF.x, pointF.y);
                    subView.requestRedraw();
                }
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                group.isAnimRun = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                group.isAnimRun = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(350);
        animator.start();
    }

    /**
     * Ascending z-index, so Integer.MAX_VALUE (the group being dragged) sorts last and draws on
     * top, while fixed groups at 0 sort first.
     */
    private class ZIndexComparator implements Comparator<PuzzleGroupInfo> {
        @Override
        public int compare(PuzzleGroupInfo lhs, PuzzleGroupInfo rhs) {
            if (lhs.getZ_index() < rhs.getZ_index()) {
                return -1;
            } else if (lhs.getZ_index() == rhs.getZ_index()) {
                return 0;
            }
            return 1;
        }
    }

    private void drawBoard(boolean forceCacheRefresh,
                           boolean rebuildAttentionCache, boolean rebuildFixedCache,
                           Rect clipDrawingCacheRect) {

        if (drawFilter == null) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
        }
        // Nothing is drawn until a foreground canvas exists.
        if (foregroundCanvas != null) {
            foregroundCanvas.setDrawFilter(drawFilter);
        } else {
            return;
        }
        // forceCacheRefresh repaints fixed pieces into the foreground bitmap that onDraw displays.
        // rebuildFixedCache recomputes which loose groups the tray may show.
        if (forceCacheRefresh) {
            drawFixedGroups(foregroundCanvas);
        }
        if (rebuildFixedCache) {
            updateVisibleGroups();
        }
    }

    /**
     * Feeds scale animation frames to one group's tempScale, but only while that group is being
     * moved, so a finished drag is not rescaled afterwards.
     */
    private class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private PuzzleGroupInfo group;

        public ScaleUpdateListener(PuzzleGroupInfo group) {
            this.group = group;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (group != null) {
                if (group.isMove) {
                    group.tempScale = (Float) animation.getAnimatedValue();
                }
                if (subView != null) {
                    subView.refreshIfMoving();
                }
            }
        }
    }

    private void animateScale(float fromScale, float toScale, PuzzleGroupInfo group) {
        // Only one scale animation runs at a time. A new crossing cancels the previous one and
        // detaches its listener.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator = null;
        }
        scaleAnimator = ValueAnimator.ofFloat(fromScale, toScale);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.addUpdateListener(new ScaleUpdateListener(group));
        scaleAnimator.setDuration(300);
        scaleAnimator.start();
    }

    /**
     * A tab facing a neighbour must be the opposite shape: 1 becomes -1, -1 becomes 1, and any
     * other value becomes 0.
     */
    private static int reverseEdge(int edge) {
        return edge == 0 ? 0 : (edge == 1 ? -1 : (edge == -1 ? 1 : 0));
    }

    /**
     * 生成一个拼图小块的四边凹凸信息，1凸，-1凹，0平
     */
    public static PuzzleSubInfo createPuzzleSubInfo(PuzzleSubInfo[][] infos, int numRow, int numCol,
                                                    int rowCount, int colCount, float puzzleSize) {
        // Cells must be created in row-major order, because each cell reads the already built cell
        // above and cell to the left.
        PuzzleSubInfo tmpInfo = new PuzzleSubInfo();
        if (numRow == 0) {
            tmpInfo.attTop = 0;
        } else {
            tmpInfo.attTop = reverseEdge(infos[numRow - 1][numCol].attBottom);
        }
        if (numCol == 0) {
            tmpInfo.attLeft = 0;
        } else {
            tmpInfo.attLeft = reverseEdge(infos[numRow][numCol - 1].attRight);
        }

        // Reached when both read sides are flat, for example at the top-left cell. Right becomes
        // -1 and bottom 1, and the border flattening below is not applied in this branch.
        if (tmpInfo.attLeft == 0 && tmpInfo.attTop == 0) {
            tmpInfo.attRight = -1;
            tmpInfo.attBottom = 1;
        } else {
            // Example: column 0, row 1, with the cell above having bottom 1. Top becomes -1, right
            // 1 and bottom -1, and the left side is then forced flat.
            if (numCol == 0) {
                tmpInfo.attTop = reverseEdge(infos[numRow - 1][numCol].attBottom);
                tmpInfo.attRight = reverseEdge(tmpInfo.attTop);
                tmpInfo.attBottom = tmpInfo.attTop;
            } else {
                int left = reverseEdge(infos[numRow][numCol - 1].attRight);
                tmpInfo.attLeft = left;
                // Interior cells away from the last two rows and columns get a random right side.
                // Left 1 and top 1 with right 1 give bottom 1; left 1 with top -1 gives bottom -1.
                if (numCol != colCount - 1 && numRow != 0 && numRow != rowCount - 1
                        && numCol != colCount - 2 && numRow != rowCount - 2) {
                    if (left == tmpInfo.attTop) {
                        if ((int) (Math.random() * 2) == 0) {
                            tmpInfo.attRight = -1;
                        } else {
                            tmpInfo.attRight = 1;
                        }
                        if (tmpInfo.attLeft == tmpInfo.attRight) {
                            tmpInfo.attBottom = tmpInfo.attRight;
                        } else {
                            tmpInfo.attBottom = reverseEdge(tmpInfo.attRight);
                        }
                    } else {
                        tmpInfo.attBottom = reverseEdge(left);
                        if ((int) (Math.random() * 2) == 0) {
                            tmpInfo.attRight = -1;
                        } else {
                            tmpInfo.attRight = 1;
                        }
                    }
                } else if (numCol != colCount - 1 && numRow != 0 && numRow != rowCount - 1) {
                    // In the second-to-last row or column, right is the opposite of top and bottom
                    // copies top.
                    tmpInfo.attTop = reverseEdge(infos[numRow - 1][numCol].attBottom);
                    tmpInfo.attRight = reverseEdge(tmpInfo.attTop);
                    tmpInfo.attBottom = tmpInfo.attTop;
                } else {
                    // Row 0, the last row and the last column take right from left and set top and
                    // bottom to the opposite of left, before the border rule below flattens the
                    // outer sides.
                    tmpInfo.attRight = left;
                    tmpInfo.attBottom = reverseEdge(left);
                    tmpInfo.attTop = tmpInfo.attBottom;
                }
            }

            // Every side on the picture's outer border is made flat, so the assembled edge is
            // straight.
            if (numRow == 0) {
                tmpInfo.attTop = 0;
            }
            if (numRow == rowCount - 1) {
                tmpInfo.attBottom = 0;
            }
            if (numCol == 0) {
                tmpInfo.attLeft = 0;
            }
            if (numCol == colCount - 1) {
                tmpInfo.attRight = 0;
            }
        }

        // puzzleSize and basePuzzleSize start equal. Later layout uses basePuzzleSize as the cell
        // pitch and puzzleSize as the drawn size.
        tmpInfo.numRow = numRow;
        tmpInfo.numCol = numCol;
        tmpInfo.puzzleSize = puzzleSize;
        tmpInfo.basePuzzleSize = puzzleSize;
        return tmpInfo;
    }

    private void drawContent(Canvas canvas) {
        if (tempRect == null) {
            tempRect = new Rect();
        }


        // The board rect is contentRect inset by the content margins at the current scale. For
        // example, contentLeft 20 at displayScale 1.5 and zoom 2 trims 60 px from each side.
        float size1 = contentLeft * displayScale * contentScale;
        float size2 = contentTop * displayScale * contentScale;

        boardRect.set(contentRect.left + size1,
                contentRect.top + size2,
                contentRect.right - size1,
                contentRect.bottom - size2);
        tempSrcRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        // Layers from bottom to top: board colour, background image at bgAlpha, grid lines at
        // lineAlpha, then the hint outline.
        paint.setColor(boardColor);
        canvas.drawRect(
                boardRect,

                paint);
        paint.setAlpha(bgAlpha);
        canvas.drawBitmap(
                backgroundBitmap,
                tempSrcRect,
                boardRect,

                paint);
        paint.setAlpha(lineAlpha);
        tempSrcRect.set(0, 0, lineBitmap.getWidth(), lineBitmap.getHeight());
        canvas.drawBitmap(
                lineBitmap,
                tempSrcRect,
                boardRect,

                paint);
        if (hintShowing && hintBitmap != null && !hintBitmap.isRecycled()) {
            PuzzleSubInfo puzzleSubInfo = subInfos[0][0];
            tempSrcRect.set(0, 0, hintBitmap.getWidth(), hintBitmap.getHeight());
            // The hint position is stored in board units and converted here, so it follows pan and
            // zoom.
            float hintLeft = contentRect.left + hintX * displayScale * contentScale;
            float hintTop = contentRect.top + hintY * displayScale * contentScale;
            float hintSize = puzzleSubInfo.puzzleSize * displayScale * contentScale;
            hintRect.set(hintLeft, hintTop, hintLeft + hintSize, hintTop + hintSize);
            canvas.drawBitmap(
                    hintBitmap,
                    tempSrcRect, hintRect,
                    paint);
        }
        // The paint is shared with onDraw, so alpha must be reset to 255.
        paint.setAlpha(255);
    }

    /**
     * 更新全局可见小块。
     */
    private void updateVisibleGroups() {
        // Marks which loose tray groups may be shown: those with a piece whose home cell is in the
        // visible board window.
        if (hintMode || hintShowing) {
            return;
        }
        ArrayList<PuzzleGroupInfo> boxRect = collectVisibleGroups(0);
        ArrayList<PuzzleGroupInfo> supportRect = new ArrayList<>();
        int count = boxRect.size();
        // With 1 to 9 matches and edge mode off, the window grows level by level, up to twice the
        // larger grid dimension, until 10 groups are found.
        if (count < 10 && count > 0 && !showEdge) {
            for (int level = 1; level <= Math.max(colCount, rowCount) * 2; level++) {
                ArrayList<PuzzleGroupInfo> extraRect = collectVisibleGroups(level);
                for (PuzzleGroupInfo groupInfo : extraRect) {
                    if (count >= 10) {
                        break;
                    }

                    if (!boxRect.contains(groupInfo) && !supportRect.contains(groupInfo)) {
                        supportRect.add(groupInfo);
                        count++;
                    }
                }
                if (count >= 10) {
                    break;
                }
            }
        }
        // All loose tray groups are hidden first, then the chosen ones are unhidden, so anything
        // not chosen this pass stays hidden.
        for (PuzzleGroupInfo groupI : groupList) {
            if (groupI.isOut || groupI.isFixed) {
                continue;
            }
            groupI.isHide = true;
            for (PuzzleSubInfo subInfo : groupI.values()) {
                subInfo.isHide = true;
            }
        }
        for (PuzzleGroupInfo puzzleGroupInfo : boxRect) {
            puzzleGroupInfo.isHide = false;
            for (PuzzleSubInfo subInfo : puzzleGroupInfo.values()) {
                subInfo.isHide = false;
            }
        }
        // The extra groups from the widened window are not shown when GameConfig.getFirstServer()
        // returns one of these three values, or in edge mode.
        boolean isNewUser = (GameConfig.getFirstServer().equals("0.9.3") ||
                GameConfig.getFirstServer().equals("0.9.2") ||
                GameConfig.getFirstServer().equals("0.9.1"));
        if (isNewUser || showEdge) {
            return;
        }
        for (PuzzleGroupInfo puzzleGroupInfo : supportRect) {
            puzzleGroupInfo.isHide = false;
            for (PuzzleSubInfo subInfo : puzzleGroupInfo.values()) {
                subInfo.isHide = false;
            }
        }
    }

    private ArrayList<PuzzleGroupInfo> collectVisibleGroups(int inset) {
        // inset 0 shrinks the window by 0.8 of a cell on each side, inset 1 uses the exact window,
        // and inset 2 grows it by 0.8 of a cell. For example, pieceSize 100 with a 500-unit view
        // at offset 0 and inset 0 gives columns 0 to 4.
        float tSize = pieceSize * 0.8f * ((1 - inset));
        // Offsets are taken from the content origin, so cell indices line up with numRow and
        // numCol.
        float showLeft = translateX - contentLeft;
        float showTop = translateY - contentTop;
        int minH = (int) ((showTop + tSize) / pieceSize);
        int minW = (int) ((showLeft + tSize) / pieceSize);
        int maxW = (int) ((showLeft + (showAreaWidth / contentScale) - tSize) / pieceSize);
        int maxH = (int) ((showTop + (showAreaHeight / contentScale) - tSize) / pieceSize);
        ArrayList<PuzzleGroupInfo> tempVisibleGroups = new ArrayList<>();
        for (PuzzleGroupInfo groupI : groupList) {
            // Fixed, on-board and dragged groups are left out, and their hide flags are not
            // touched.
            if (groupI.isFixed() || groupI.isOut) {
                continue;
            }
            if (groupI.isMove) {
                continue;
            }

            groupI.initMinPox();
            for (PuzzleSubInfo subInfo : groupI.values()) {
                if (subInfo.numCol >= minW && subInfo.numCol <= maxW && subInfo.numRow >= minH && subInfo.numRow <= maxH) {
                    // In edge mode, interior pieces inside the window are hidden instead of
                    // counted. The first matching piece adds the group and stops scanning that
                    // group.
                    if (showEdge && subInfo.attLeft != 0 && subInfo.attBottom != 0 && subInfo.attTop != 0 && subInfo.attRight != 0) {
                        groupI.isHide = true;
                        subInfo.isHide = true;
                    } else {
                        if (!tempVisibleGroups.contains(groupI)) {
                            tempVisibleGroups.add(groupI);
                        }
                        break;
                    }
                } else {
                    groupI.isHide = true;
                    subInfo.isHide = true;
                }
            }
        }
        return tempVisibleGroups;
    }

    private void drawFixedGroups(Canvas canvas) {
        fixedPaint.setAntiAlias(true);
        fixedPaint.setStyle(Paint.Style.FILL);
        // Without a recent lock, every fixed group is repainted. Otherwise only the locked clone
        // is added on top of what the canvas already holds.
        if (fixedGroup == null) {
            for (PuzzleGroupInfo groupI : groupList) {
                if (!groupI.isFixed) {
                    continue;
                }
                groupI.setEdge(contentLeft, contentTop);
                for (PuzzleSubInfo subInfo : groupI.values()) {
                    // Pieces are drawn at their own posX/posY without scaling. onDraw scales the
                    // whole foreground bitmap through contentRect.
                    canvas.drawBitmap
                            (subInfo.getBitmap(), subInfo.posX, subInfo.posY, null);
                    subInfo.isHide = false;
                }
            }
        } else {
            fixedGroup.setEdge(contentLeft, contentTop);
            for (PuzzleSubInfo subInfo : fixedGroup.values()) {
                canvas.drawBitmap(subInfo.getBitmap(), subInfo.posX, subInfo.posY, null);
                subInfo.isHide = false;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background colour is filled before the early returns, so a view that is not yet
        // loaded shows plain colour.
        canvas.drawColor(backgroundColor);
        if (imageWidth == 0) {
            return;
        }
        if (contentRect == null) {
            return;
        }
        if (foregroundBitmap == null) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        canvas.clipRect(clipRect);
        // The board's top-left in pixels is the negated pan times both scales. Its size is the
        // board size times the zoom, so zooming grows the board away from the pan point.
        float startX = scaleOffsetX(translateX);
        float startY = scaleOffsetY(translateY);
        contentRect.set(
                startX,
                startY,
                startX + puzzleBGWidth * contentScale,
                startY + puzzleBGHeight * contentScale);

        // 注意顺序
        // 最下面画顯示內容区域
        drawContent(canvas);

        // contentAlpha fades the fixed pieces during onPuzzleComplete's 550 ms animation.
        paint.setAlpha(contentAlpha);
        canvas.drawBitmap(foregroundBitmap, srcRect, contentRect, paint);
        paint.setAlpha(255);

    }

    private void requestArrange() {
        arrangeGroups(true);
    }

    /**
     * Ends the hint display: the tutorial step is closed, the grid lines are retinted, the visible
     * tray set is rebuilt and an unforced tray layout runs.
     */
    private void resetHint() {
        if (noviceView != null) {
            noviceView.skipStep(3);
        }
        hintShowing = false;
        lineBitmap = ImageUtil.tintBitmap(lineBitmap, Color.parseColor("#838C93"));
        invalidateBoard(false, true);
        // -1 marks no hinted cell, so finishGroupDrop's row and column match cannot succeed.
        hintCol = -1;
        hintRow = -1;
        arrangeGroups(false);
        invalidate();
    }

    private void arrangeGroups(boolean force) {
        long cTime = System.currentTimeMillis();
        if (lastArrangeTime == 0 && cTime - lastArrangeTime >= 500) {
            // The per-zone assignment counts restart each pass, so getGroupArea spreads this
            // pass's groups evenly.
            for (int i = 0; i < 10; i++) {
                zoneAssignCounts.put(i, 0);
            }
            // A copy is iterated so that removing from animGroups inside the loop is allowed.
            ArrayList<PuzzleGroupInfo> tempMove = new ArrayList<>();
            for (PuzzleGroupInfo groupInfo : animGroups) {
                tempMove.add(groupInfo);
            }
            for (PuzzleGroupInfo groupInfo : tempMove) {
                // Slot groups that became hidden or fixed while in the tray fly off the bottom and
                // free their slot. Groups that reached the board leave the slots without
                // animation.
                if ((groupInfo.isHide || groupInfo.isFixed)
                        && !groupInfo.isOut) {
                    groupInfo.isAnim = true;
                    groupInfo.isHide = false;
                    groupInfo.animType = 1;
                    animGroups.remove(groupInfo);
                    animateShuffle(groupInfo);
                    if (animGroups.size() == 0) {
                        break;
                    }
                } else if (groupInfo.isOut) {
                    groupInfo.isAnim = false;
                    groupInfo.isHide = false;
                    animGroups.remove(groupInfo);
                }
            }
            int moveCount = 0;
            // Hidden and on-board groups are skipped. A visible group fills a free slot only while
            // fewer than 20 are held; otherwise it is hidden.
            for (PuzzleGroupInfo groupI : groupList) {
                if (groupI.isHide || groupI.isOut) {
                    groupI.isAnim = false;
                    subView.requestRedraw();
                    continue;
                }

                if (!animGroups.contains(groupI)) {
                    if (!groupI.isAnim) {
                        if (animGroups.size() < 20) {
                            animGroups.add(groupI);
                            groupI.isAnim = true;
                            groupI.animType = 0;
                            groupI.isHide = false;
                            animateToGridArea(groupI);
                            moveCount++;
                        } else {
                            groupI.isAnim = false;
                            groupI.isHide = true;
                        }
                    }
                } else {
                    // Groups already in a slot jitter only when forced, or when new groups arrived
                    // earlier in this same pass, and never while they are already mid-flight.
                    if ((!groupI.isAnimRun) && (moveCount > 0 || force)) {
                        groupI.isAnim = true;
                        groupI.animType = 0;
                        groupI.isHide = false;
                        animateJitter(groupI);
                    }
                }
            }
            return;
        }
        lastArrangeTime = cTime;
    }

    private boolean isInView(PuzzleGroupInfo puzzleGroupInfo) {
        boolean needShow = false;
        for (PuzzleSubInfo puzzleSubInfo : puzzleGroupInfo.values()) {
            // Each piece's bitmap box is offset by 0.2115 of its size. Only the left and top of
            // the visible window are compared: the box's right edge must pass translateX and its
            // bottom must pass translateY.
            float bSize = puzzleSubInfo.puzzleSize * 0.2115f;
            float left = puzzleSubInfo.numCol * puzzleSubInfo.basePuzzleSize + contentLeft - bSize;
            float top = puzzleSubInfo.numRow * puzzleSubInfo.basePuzzleSize + contentTop - bSize + puzzleSubInfo.puzzleSize;
            if (left + puzzleSubInfo.puzzleSize > translateX && top > translateY) {
                needShow = true;
                break;
            }
        }
        return needShow;
    }

    public void updateEdgeView() {
        // The edge button stays visible while any loose tray piece still has a flat side. Once
        // none remains, it hides and edge mode is switched off.
        for (PuzzleGroupInfo groupI : groupList) {
            if (groupI.isFixed || groupI.isOut) {
                continue;
            }

            for (PuzzleSubInfo subInfo : groupI.values()) {
                if (subInfo.attBottom != 0
                        && subInfo.attLeft != 0
                        && subInfo.attRight != 0
                        && subInfo.attTop != 0) {
                    continue;
                }
                edgeView.setVisibility(View.VISIBLE);

                return;
            }
        }
        edgeView.setVisibility(View.GONE);
        if (showEdge) {
            toggleEdge();
        }
    }

    private void flashGroup(int level, final PuzzleGroupInfo group) {
        // With vibration enabled, the pattern gives a 300 ms delay, 100 ms on, 100 ms off and 0 ms
        // on, with no repeat.
        if (GameConfig.isShock()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{300, 100, 100, 0}, -1);
        }
        // A flash still running from an earlier drop is stopped and its listeners detached, so its
        // completion check does not run twice.
        if (flashAnimator != null) {
            flashAnimator.cancel();
            flashAnimator.end();
            flashAnimator.removeAllListeners();
        }
        flashAnimator = ValueAnimator.ofInt(0, level);
        flashAnimator.setDuration(300);
        // One reverse repeat runs brightness from 0 up to level and back over 600 ms in total.
        flashAnimator.setRepeatCount(1);
        flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                group.brightness = progress;
                subView.setFixedGroup(group);
            }
        });
        flashAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // On start, the foreground canvas is repainted so the newly locked clone appears
                // in the board image.
                invalidateBoard(true, false);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flashAnimator.removeAllListeners();
                // The completion check runs only after the flash ends, so the final locked piece
                // is visible before the finish animation.
                float v = getProgress();
                if (v >= 1) {
                    onPuzzleComplete();
                }
                subView.clearFixedGroup();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        flashAnimator.start();
    }

    public void updateRandomView() {
        for (PuzzleGroupInfo groupI : groupList) {
            // The shuffle button is shown while a single-piece, unfixed group sits on the board.
            if (groupI.isOut && !groupI.isFixed && groupI.values().size() == 1) {
                randomView.setVisibility(View.VISIBLE);
                return;
            }
        }
        randomView.setVisibility(View.INVISIBLE);
    }

    public void updateRecoveryView() {
        // The restore button is shown whenever the board is panned or zoomed away from its initial
        // state.
        if (translateX != 0 || translateY != 0 || contentScale != 1) {
            recoveryView.setVisibility(View.VISIBLE);
        } else {
            recoveryView.setVisibility(View.INVISIBLE);
        }
    }

    public void toggleEdge() {
        showEdge = !showEdge;
        invalidateBoard(false, true);
        // Layout runs only on the main thread because it starts ValueAnimators and changes view
        // state.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            requestArrange();
        }
    }

    public void toggleHint() {
        hintMode = !hintMode;
        tipView.setSelected(hintMode);
        // Grid lines are retinted to mark the mode. The tint in hint mode matches the hint outline
        // colour.
        if (hintMode) {
            hintShowing = false;
            lineBitmap = ImageUtil.tintBitmap(lineBitmap, Color.parseColor("#00C1BF"));
        } else {
            lineBitmap = ImageUtil.tintBitmap(lineBitmap, Color.parseColor("#83C938"));
        }
        // With an empty tray, or on the first tip, the board is panned so the first loose piece in
        // row-major order sits at the visible centre.
        if (animGroups.size() == 0 || GameConfig.isFirstTip()) {
            if (hintMode) {
                set:
                {
                    for (int h = 0; h < rowCount; h++) {
                        for (int w = 0; w < colCount; w++) {
                            PuzzleSubInfo sub = subInfos[h][w];
                            int groupId = sub.groupId;
                            PuzzleGroupInfo groupI = groupMap.get(groupId);
                            if (groupI == null || groupI.isFixed) {
                                continue;
                            }
                            float[] offset = getPieceOrigin(h, w);
                            // Example: showAreaWidth 600 at zoom 2 is 300 units wide. A piece at
                            // 340 of size 120 has its centre at 400, so translateX = -(150 - 400)
                            // = 250.
                            translateX = -(showAreaWidth / 2 / contentScale - (offset[0] + sub.puzzleSize / 2));
                            translateY = -(showAreaHeight / 2 / contentScale - (offset[1] + sub.puzzleSize / 2));
                            break set;
                        }
                    }
                }
            }
        }
        if (hintMode) {
            // All tray groups are hidden and taken out of animation so the board can be tapped
            // freely, then the unforced layout clears their slots.
            for (PuzzleGroupInfo puzzleGroupInfo : animGroups) {
                puzzleGroupInfo.isHide = true;
                puzzleGroupInfo.isAnim = false;
            }
            arrangeGroups(false);
            if (GameConfig.isFirstTip()) {
                if (noviceView != null) {
                    noviceView.skipStep(3);
                    noviceView.offsetX = viewWidth / 2f;
                    noviceView.offsetY = (puzzleBGHeight) / 2f;
                    noviceView.showStep(2);
                }
            }

        } else {
            // If a hint was just shown on the first tip, the tutorial pointer moves to the tray
            // centre where the hinted piece rises.
            if (GameConfig.isFirstTip() && hintShowing) {
                if (noviceView != null) {
                    noviceView.offsetX = puzzleBGWidth / 2f;
                    noviceView.offsetY = puzzleBGHeight + (viewHeight - puzzleBGHeight) / 2f;
                    noviceView.skipStep(2);
                }
            } else {
                noviceView.hideStep(2, false);
            }
        }

        invalidate();
        hintCol = -1;
        hintRow = -1;
        // Leaving hint mode without an active outline resets everything. showHintAt sets
        // hintShowing first, so its outline survives this call.
        if (!hintMode && !hintShowing) {
            resetHint();
        }
    }

    public float getProgress() {
        float count = 0;
        for (PuzzleGroupInfo puzzleGroupInfo : groupList) {
            if (puzzleGroupInfo.isFixed) {
                count += puzzleGroupInfo.values().size();
            }
        }
        // Counts pieces, not groups. For example, fixed groups holding 100 of 400 pieces give
        // 0.25.
        return count / totalPieces;
    }

    public Bitmap getTempBitmap() {

        // Returns null after release, which sets groupList to null.
        if (groupList == null) {
            return null;
        }

        // Snapshot at image size: the background is stretched over the whole bitmap, then the
        // board region of the foreground, cropped by the content margins, is drawn on top.
        Bitmap bitmap = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect src1 = new Rect((int) contentLeft, (int) contentTop, (int) (showAreaWidth - contentLeft), (int) (showAreaHeight - contentTop));
        RectF dst1 = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect src2 = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        canvas.drawBitmap(backgroundBitmap, src2, dst1, null);

        canvas.drawBitmap(foregroundBitmap, src1, dst1, null);

        return bitmap;
    }

    public void release() {
        if (edgeBitmap != null) {
            if (!edgeBitmap.isRecycled()) {
                edgeBitmap.recycle();
                edgeBitmap = null;
            }
        }
        // Canvases are dropped along with their bitmaps. onDraw returns early once
        // foregroundBitmap is null.
        foregroundCanvas = null;
        if (foregroundBitmap != null) {
            if (!foregroundBitmap.isRecycled()) {
                foregroundBitmap.recycle();
                foregroundBitmap = null;
            }
        }
        if (lineBitmap != null) {
            if (!lineBitmap.isRecycled()) {
                lineBitmap.recycle();
                lineBitmap = null;
            }
        }
        backgroundCanvas = null;
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        }
        if (extraBitmap != null) {
            if (!extraBitmap.isRecycled()) {
                extraBitmap.recycle();
                extraBitmap = null;
            }
        }
        groupMap.clear();
        // Every piece's bitmap is recycled before the lists are cleared, since the lists are the
        // only references this view keeps to them.
        if (groupList != null) {
            for (PuzzleGroupInfo puzzleGroupInfo : groupList) {
                for (PuzzleSubInfo subInfo : puzzleGroupInfo.values()) {
                    Bitmap bitmap = subInfo.getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
        if (groupList != null) {
            groupList.clear();
            groupList = null;
        }
        subInfos = null;
        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }
        // After release the group view, finish view and tutorial view are unlinked, and later
        // calls that use them will not reach them.
        if (subView != null) {
            subView.release();
            subView = null;
        }
        finishView = null;
        noviceView = null;
    }

    public void onPuzzleComplete() {
        // Set first so onTouchEvent stops handling input during the finish sequence.
        isComplete = true;
        if (puzzleListener != null) {
            puzzleListener.onComplete();
        }
        // Alpha runs 255 to 0 over 550 ms, fading both the board's fixed pieces and the group
        // view.
        ValueAnimator animator = ValueAnimator.ofInt(0xFF, 0);
        animator.setDuration(550);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 更新透明度值
                contentAlpha = (int) animation.getAnimatedValue();
                // 更新View
                if (subView != null) {
                    subView.setAlpha(contentAlpha / 255f);
                    invalidate();
                }

            }
        });

        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (finishView != null) {
                    finishView.resetPlay();
                    finishView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The finish view gets the lock history and the image size in pixels so it can
                // replay the assembly.
                if (finishView != null) {
                    finishView.setPlayData(historyList,
                            imageWidth * displayScale,
                            imageHeight * displayScale,
                            contentLeft,
                            contentTop,
                            displayScale,
                            totalPieces);
                    // After five seconds, message 4 is posted to the view's handler, which calls
                    // release on that thread.
                    new Thread() {
                        @Override
                        public void run() {
                            Tools.sleep(5000);
                            sendMessage(4, null);
                        }
                    }.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public PuzzleView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public PuzzleView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public int getGameType() {
        return gameType;
    }

    /**
     * The group view must already be attached, since both modes call into it. Values other than 0
     * and 1 are only stored.
     */
    public void setGameType(int i) {
        gameType = i;
        if (i == 0) {
            scatterGroups();
            lastProgress = 0;
            subView.setScaleDisOut(outScale);
            subView.setProgress(lastProgress);
        } else if (i == 1) {
            layoutScattered();
            lastProgress = 0;
            subView.setScaleDisOut(outScale);
            subView.setProgress(lastProgress);
        }
    }

    public float getPuzzleBGHeight() {
        return puzzleBGHeight;
    }

    public float getPuzzleBGWidth() {
        return puzzleBGWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (isComplete) {
            return false;            // 拼图完成后不响应其他操作
        }
        // With one pointer, group dragging runs before panning, so the pan handler can see that
        // this touch-down grabbed a group.
        if (event.getPointerCount() == 1) {
            handleGroupTouch(event);
            handleSingleTouch(event);
        } else if (event.getPointerCount() == 2) {
            // A second finger ends any group drag and stops panning before the pinch takes over.
            if (selectedGroup != null) {
                subView.endMove();
                dragActive = false;
            }
            scrolling = false;
            handlePinch(event);
        } else {
            // Three or more pointers end dragging and panning without zooming.
            if (selectedGroup != null) {
                subView.endMove();
                dragActive = false;
            }
            scrolling = false;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setFinishView(FinishView finishView) {
        this.finishView = finishView;
    }

    /**
     * Must be set before setGameType, touch input or any tray layout, since all of them call into
     * this view.
     */
    public void setPuzzleSubNewView(PuzzleSubNewView puzzleSubNewView) {
        this.subView = puzzleSubNewView;
    }

    public void setIv_tip(ImageTipView iv_tip) {
        this.tipView = iv_tip;
    }

    public void setIv_edge(View iv_edge) {
        this.edgeView = iv_edge;
    }

    public void setRandom(View r_random) {
        this.randomView = r_random;
    }

    public void setRecovery(View recovery) {
        this.recoveryView = recovery;
    }

    public void setNoviceView(NoviceTutorialView noviceGuideView) {
        this.noviceView = noviceGuideView;
    }

    public void setPuzzleCode(String mPuzzleCode) {
        this.puzzleCode = mPuzzleCode;
    }

    public void setOnLoadingProgress(LoadingProgressListener listener) {
        this.loadingProgressListener = listener;
    }

    public void setOnPuzzleListener(PuzzleCompleteListener listener) {
        this.puzzleListener = listener;
    }

    /**
     * Top-left of a piece's bitmap in board units. For example, basePuzzleSize 100, puzzleSize
     * 100, contentLeft 50 and column 3 give 300 - 21.15 + 50 = 328.85.
     */
    private float[] getPieceOrigin(int row, int col) {
        PuzzleSubInfo puzzleSubInfo0 = groupList.get(0).values().get(0);
        float delaySize = puzzleSubInfo0.puzzleSize * 0.2115f;
        float[] result = new float[2];
        result[0] = col * puzzleSubInfo0.basePuzzleSize - delaySize + contentLeft;
        result[1] = row * puzzleSubInfo0.basePuzzleSize - delaySize + contentTop;
        return result;
    }
}
