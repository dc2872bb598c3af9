/*
 * Runs a jigsaw board view that cuts or restores a grid of pieces, shows the board in the top two
 * thirds of the view with a tray of loose pieces below it, and turns touches into panning,
 * zooming, hint taps and group drags. setPuzzleCode, setNoviceView and setPuzzleSubNewView must
 * come before setupPuzzle, which reads saved state, sizes the picture and calls updateLayout.
 * updateLayout then builds or reloads the pieces on a thread pool, and the last piece to finish
 * calls finishGame or finishLoading. Loose groups are kept both in the z-sorted groups list and in
 * groupMap by groupId. Dropping a group can merge it with a group it overlaps or fix it in place,
 * which makes the group flash and triggers a debounced save of the whole state into a
 * PuzzleConfigInfo.
 */
package com.ixtafen.puzzle.ui.game;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.tjbaobao.framework.entity.BitmapConfig;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.ui.base.BaseUI;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.Equation;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;
import com.tjbaobao.framework.utils.ValueTools;

import app.score.GameConfigDao;

import app.puzzle.GameConfig;
import app.puzzle.PuzzleZoomController;

import gesture.GestureScaleListener;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 拼图 板块
 */
public class PuzzleViewNew extends BaseUI {

    /**
     * Message codes read in onHandleMessage: WHAT_FINISH runs showFinish and WHAT_FINISL_AD runs
     * releaseResources. Code 1 is handled there too and runs refreshView.
     */
    private static final int WHAT_FINISH = 3, WHAT_FINISL_AD = 4;

    //边的三种情况，0是直的 1呈凹陷 -1呈突起
    private static final int EDGE_NONE = 0, EDGE_IN = 1, EDGE_OUT = -1;

    //加载是否已结束
    volatile boolean destroyed;
    //内容缩放比例
    private float viewScale = 1.0F, baseScale = 1.0F;
    //单块拼图的像素大小
    private float pieceSize = 0.0F;

    //拼图区域的边界与宽高
    private float boardLeft, boardTop, boardWidth,
            boardHeight, bgWidth, bgHeight;

    //拼图信息：宽高  底部面板高度
    private float puzzleWidth, puzzleHeight, panelHeight;
    private int rows, cols;
    /**
     * Starts at 400 and is replaced by rows * cols in setupPuzzle. It is the divisor in
     * getProgress and the load-completion threshold, and below 50 it gives the tray a taller share
     * of the screen in updateLayout.
     */
    private int totalPieces = 400;
    /**
     * Board zoom on top of viewScale. A board coordinate c lands on screen at (c - trans) * zoom *
     * viewScale, so 1 means the fitted view. Saved and restored through the config.
     */
    private float zoom = 1.0F;
    /**
     * Scale applied to tray pieces, set in updateLayout as panelHeight / pieceSize. For example a
     * panel height of 60 units with 40-unit pieces gives 1.5. Tray groups are drawn scaled about
     * their centre, which is why the bounds code adds w * 0.5 * (zoomScale - 1).
     */
    private float zoomScale;
    /**
     * Board pan in unscaled board units. scaledX and scaledY turn it into a pixel offset, and
     * onScale writes it from the zoom controller's offsets.
     */
    private float transX, transY;

    /**
     * Two zoom thresholds computed in updateLayout: [0] is the zoom where the outline is fully
     * shown and the tip button appears, and [1] is the hard upper zoom limit enforced in
     * applyScaleLimits. Both are at least 1.5.
     */
    private float[] scaleRange = new float[2];
    /**
     * Copies of boardWidth and boardHeight. The height is used to work out the tray band below the
     * board.
     */
    private float pieceAreaWidth, pieceAreaHeight;
    //线条是否显示 背景是否显示 地图是否显示 边框模式
    private boolean showLineBG = false, showPuzzleBG = false, showPuzzleMap = false, showEdge = false;
    //拼图类型
    private int gameType = 0;
    //触摸限制
    private float touchLimitY;
    /**
     * Set together with touchLimitY to two thirds of the view height, the same line that separates
     * board from tray.
     */
    private float dragLimitY;
    //底部区域的起始位置
    private float bottomY;
    //刷新时间
    private long lastRefreshTime = 0L;
    /**
     * The one running tempScale animation for a dragged group. animateScaleTo cancels it before
     * creating a new one, and a new press cancels it too, so two scale animations never fight over
     * the same group.
     */
    ValueAnimator moveAnimator = null;
    /**
     * Groups currently shown and animated in the tray. scatterGroups and refreshAnimations cap it
     * at 20, findPlacementRect counts it per tray cell, and hitTestGroups accepts tray groups only
     * while isAnim is set.
     */
    private ArrayList<PuzzleGroupInfo> animQueue;
    /**
     * How many times each of the 10 tray cells was picked by findPlacementRect. Zeroed at the
     * start of each full refreshAnimations pass, so spreading starts over on each refresh.
     */
    private Map<Integer, Integer> bucketHistory = new HashMap<>();//十等分 历史记录
    /**
     * Per-cell count of animQueue groups, rebuilt from scratch on every findPlacementRect call.
     */
    private Map<Integer, Integer> bucketCounts = new HashMap<>();//十等分 当前数量
    /**
     * Last animation destination per groupId. findPlacementRect counts a group at the place it is
     * heading rather than at its mid-flight position. The same PointF is reused for later moves.
     */
    private Map<Integer, PointF> targetPositions = new HashMap<>();//存储最终目标位置

    //当前单个拼图模板
    private PuzzleSubInfo[][] pieces;
    /**
     * Cuts piece bitmaps and outlines from the image. It is destroyed and cleared once loading
     * finishes, so it must not be used after finishGame or finishLoading.
     */
    PuzzleSubUtil pieceUtil;
    //加载进度
    volatile int loadedCount = 0;
    //线程池
    private int threadCount;
    /**
     * Fixed pool of threadCount threads that runs PieceCreateThread or PieceLoadThread tasks. It
     * is shut down by whichever task completes the load.
     */
    ExecutorService loadExecutor;

    private float bannerHeight;
    /**
     * Scratch rectangles reused by drawBoard on every frame instead of allocating new ones.
     */
    Rect tempSrcRect = new Rect();

    //透明度
    private int viewAlpha = 255;
    RectF tempDestRect = new RectF();
    RectF tempDrawRect = new RectF();

    /**
     * Alpha of the frame image and of the outline bitmap in drawBoard. They are derived from zoom
     * by updateScaleAlpha and pinned by applyScaleLimits at the zoom extremes.
     */
    int bgAlpha = 0, lineAlpha = 0;
    Paint groupPaint = new Paint();
    //刚固定的拼图组
    private PuzzleGroupInfo fixedGroup = null;

    //存储图像
    private Bitmap backgroundBitmap;
    /**
     * outlineBitmap holds the grid outlines at puzzle size and is re-tinted per mode. frameBitmap
     * holds the faint picture preview at screen size. boardBitmap covers board plus tray in board
     * units and has fixed pieces painted onto it through boardCanvas.
     */
    private Bitmap outlineBitmap, frameBitmap, boardBitmap, blockFrameBitmap;
    /**
     * Tinted outline of the tapped hint cell, drawn in drawBoard at tipOffsetX and tipOffsetY
     * while tipMode is on. It is recycled and rebuilt on each new tap.
     */
    Bitmap tipBitmap = null;

    private Paint bgPaint;

    //画布
    private Canvas boardCanvas, frameCanvas;

    //画图定义
    private RectF boardDestRect, bottomDestRect;
    /**
     * Board area in pixels (bgWidth by bgHeight). onDraw clips to it so the zoomed board never
     * paints over the tray.
     */
    RectF viewRect;
    /**
     * boardSrcRect picks the board part of boardBitmap. The bottom rects describe the tray band
     * from boardHeight down to the view bottom in board units.
     */
    private Rect boardSrcRect, bottomSrcRect;
    /**
     * paintColor fills under the frame image in drawBoard, and bgColor clears the whole view in
     * onDraw.
     */
    private int paintColor, bgColor;
    private Rect clipRect;

    //图像数据
    private PuzzleConfigInfo config;

    //子组件
    private FinishView finishView;
    /**
     * Outside buttons whose visibility this view switches. Each update method returns early when
     * its view is null.
     */
    private View edgeView, randomView, recoveryView;

    //新手引导
    private NoviceTutorialView tutorialView;
    /**
     * Shows the hint count and the help-mode selection. It is used without null checks in
     * toggleHelp, onPuzzleTap and applyScaleLimits.
     */
    private ImageTipView tipView;

    /**
     * puzzleCode is the key for saved progress and config in GameConfigDao. setupPuzzle reads it,
     * so it must be set first.
     */
    private String imagePath, puzzleCode;
    /**
     * Fallback config used by setupPuzzle when nothing is saved under puzzleCode. It is written
     * back as the saved config at once.
     */
    private String defaultConfigJson = null;
    /**
     * touchMoving runs from pressing a group until release, or until a second finger ends the
     * drag. helpMode is flipped by toggleHelp, and while it is on a tap on the board picks a hint
     * piece.
     */
    private boolean touchMoving = false, helpMode = false;
    /**
     * Set by showFinish. After that onTouchEvent returns false for every event.
     */
    public boolean finished = false;
    private boolean hintShown = false;

    private LoadingListener loadingListener;
    private PuzzleListener puzzleListener;
    private ArrayList<PuzzleGroupInfo> groups;
    //拼图组映射， key为组ID
    private Map<Integer, PuzzleGroupInfo> groupMap;
    /**
     * Passed to subView.setProgress. setGameType resets it to 0 for both known game types.
     */
    float gameTypeOffset = 0.0F;
    //已固定拼图的历史记录
    private ArrayList<PuzzleGroupInfo> historyList = new ArrayList<>();
    //当前按下的拼图组
    private PuzzleGroupInfo pressedGroup = null;
    /**
     * Turns on anti-aliasing and bitmap filtering for scaled drawing on both the view canvas and
     * boardCanvas.
     */
    PaintFlagsDrawFilter drawFilter;
    //记录初始点击位置，用于判断是否拖动
    private float downX = -1.0F;
    /**
     * Last touch point in pixels, with -1 meaning no touch. Group drags overwrite it on every
     * move, so each move applies only the step since the previous event.
     */
    private float downY = -1.0F;
    /**
     * Set once a drag moves inside the tray and cleared on release.
     */
    private boolean hasMoved = false;
    float lastMoveX = -1.0F;
    float lastMoveY = -1.0F;

    float scrollX = -1.0F;
    float scrollY = -1.0F;
    float touchStartX = -1.0F;
    float touchStartY = -1.0F;
    //暂存拖动开始位置和当前偏移
    float dragStartX;
    /**
     * Pan at the moment of ACTION_DOWN, saved by handleSimpleTouch.
     */
    float dragStartY;
    /**
     * Finger travel since ACTION_DOWN in pixels. At release, less than 10 px on both axes counts
     * as a tap.
     */
    float moveDeltaX = 0.0F;
    float moveDeltaY = 0.0F;
    /**
     * True only for a one-finger gesture that started in the board area with no group pressed. A
     * second finger clears it, so a pinch never ends in a tap.
     */
    boolean touchActive = false;

    //提示的行列
    int tipRow = 0, tipCol = 0;
    /**
     * On while a hint for cell tipRow, tipCol is shown. It blocks new hint taps and keeps zoom at
     * or above scaleRange[0]. The tip cell is set to -1 when cleared so that no piece matches it.
     */
    boolean tipMode = false;

    //多指缩放处理类
    private PuzzleZoomController zoomController;
    // 拼图图层
    private PuzzleSubNewView subView;

    /**
     * Brightness flash on a group that has just merged or been fixed. vibrateAndFlash stops the
     * previous one before building a new one.
     */
    ValueAnimator shakeAnimator;

    //提示图位置
    float tipOffsetX, tipOffsetY;

    /**
     * Number of tile bands across the tray height in randomizeLayout. index % gridColumns picks
     * the band (Y) and index / gridColumns picks the step to the right (X).
     */
    private float gridColumns = 2.0F;
    /**
     * Time of the last save accepted by saveDebounced. 0 means the clock has not been started yet.
     */
    long lastSaveTime = 0L;
    /**
     * Runs debounced saves one after another on a single background thread, so two saveConfig
     * calls from here never overlap.
     */
    ExecutorService singleExecutor = Executors.newSingleThreadExecutor();


    public PuzzleViewNew(Context context) {
        super(context);
    }

    public PuzzleViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts the group just above every group its square overlaps. The square side is the first
     * piece's size times zoomScale in the tray (posY > boardHeight) or zoom on the board. Fixed
     * groups are first reset to z 0, and groups at 0 or MAX_VALUE are ignored. For example,
     * overlaps with z 3 and 7 give 8, and no overlaps give 1.
     */
    private void assignZIndex(float touchX, float touchY, PuzzleGroupInfo group) {
        // 碰撞检测的区域
        PointF centerPoint = new PointF(group.posX, group.posY);
        float size = group.values().get(0).puzzleSize * (group.posY > boardHeight ? zoomScale : zoom);
        int maxZIndex = 1;

        // 遍历所有拼图块
        for (PuzzleGroupInfo info : groupMap.values()) {
            // Fixed groups are dropped to 0 here so they sort beneath every loose group and never
            // raise the result.
            if (info.isFixed) {
                info.setZ_index(0);
            }
            if (Equation.isRectangleCross(centerPoint, new PointF(info.posX, info.posY), size, size, size, size) != null) {
                int currentZIndex = info.getZ_index();

                // 如果不是0或MAX_VALUE，且值大于等于maxZIndex，则更新maxZIndex
                if (currentZIndex != 0 && currentZIndex != Integer.MAX_VALUE && currentZIndex >= maxZIndex) {
                    // Keeps the new value one above the highest counted neighbour. The check uses
                    // >=, so an equal value also bumps it.
                    maxZIndex = currentZIndex + 1;
                }
            }
        }

        // 给当前拼图块分配新的zIndex
        group.setZ_index(maxZIndex);
    }

    // 保存游戏配置
    private synchronized void saveConfig() {
        // Nothing is saved until pieces and groups exist, nor once releaseResources has emptied them.
        if (config == null || pieces == null || groups == null) return;
        // Progress goes to the score record only when there is a non-empty code. It is the fixed
        // fraction from getProgress.
        if (puzzleCode != null && !puzzleCode.equals("")) {
            float progress = getProgress();
            if (progress != -1) {
                GameConfigDao.updateGameProgress(puzzleCode, progress);
            }
        }
        // The config takes the live lists and map rather than snapshots, and the whole object is
        // then serialised with ValueTools.toBytes under puzzleCode. This runs on background
        // threads started by saveDebounced.
        config.setPuzzleGroupHistoryList(historyList);
        config.setPuzzleSubInfos(pieces);
        config.setPuzzleGroupInfoList(groups);
        config.setPuzzleGroupInfoMap(groupMap);
        //显示配置
        config.setShowEdge(showEdge);
        config.setShowPuzzleBG(showPuzzleBG);
        config.setShowPuzzleMap(showPuzzleMap);
        config.setShowLineBG(showLineBG);
        //游戏模式
        config.setGameType(gameType);
        //缩放和平移参数
        config.setScaleSizeContent(zoom);
        config.setTranslateContentX(transX);
        config.setTranslateContentY(transY);
        //保存
        GameConfigDao.updateConfigData(puzzleCode, ValueTools.toBytes(config));
    }

    /**
     * 拼图飞出底部区域的动画
     */
    private void animateShuffleOut(PuzzleGroupInfo group) {
        // A group the user is holding is left alone. The update listener below also skips frames
        // while isMove is set, so a grab during the flight wins over the animation.
        if (group.isMove) return;

        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;

        // ms is the left shift caused by drawing at zoomScale about the centre. For example, width
        // 40 with zoomScale 1.5 gives 10. maxX is the far right edge of the view plus one scaled
        // group width.
        float ms = 0.5f * groupWidth * (zoomScale - 1);
        float maxX = (viewWidth / viewScale) + ms + groupWidth * zoomScale;

        group.tempScale = zoomScale;
        PointF start = new PointF(group.posX, group.posY);

        float end_x = (float) (Math.random() * (maxX - ms + 100 / viewScale) - 100 / viewScale);
        // The end lies below the bottom of the view. boardHeight + (viewHeight/viewScale -
        // boardHeight) is simply the view height in board units, plus the scale shift and another
        // 100 px. The group leaves the screen before onAnimationEnd hides it.
        float end_y = groupHeight * 0.5f * (zoomScale - 1) + boardHeight + ((viewHeight / viewScale) - boardHeight) + 100 / viewScale;

        PointF end = new PointF(end_x, end_y);

        // 缓存目标位置
        PointF targetPos = targetPositions.get(group.groupId);
        // The destination is stored so that findPlacementRect sees where the group is heading. The
        // existing PointF is reused when there is one.
        if (targetPos == null) {
            targetPos = new PointF(end.x, end.y);
        } else {
            targetPos.setX(end.x);
            targetPos.setY(end.y);
        }
        targetPositions.put(group.groupId, targetPos);

        // PointFEvaluator blends the start and end PointF each frame, so the group travels in a
        // straight line.
        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF point = (PointF) animation.getAnimatedValue();
                    group.setPos(point.x, point.y);
                    if (subView != null) {
                        subView.requestRedraw();
                    }
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                group.isAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后，隐藏拼图组并标记为不需要动画
                group.isAnim = false;
                // Once the flight ends the group counts as hidden and not animating, so
                // hitTestGroups no longer accepts it and refreshAnimations may bring it back later
                // with animateShuffleIn.
                group.isHide = true;
                group.isAnimRun = false;
                if (subView != null) {
                    subView.requestRedraw();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                group.isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        int duration = 350;

        animator.setDuration(duration);

        animator.start();
    }

    /*
     * 从底部下方飞入底部区域的动画
     */
    private void animateShuffleIn(PuzzleGroupInfo group) {
        // Brings a tray group in from below the view to a random point inside a tray cell chosen
        // by findPlacementRect. d and ms are the vertical and horizontal shifts from drawing at
        // zoomScale, and the start height matches animateShuffleOut's end height.
        if (group.isMove) return;

        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;

        float d = groupHeight * 0.5f * (zoomScale - 1);
        float ms = 0.5f * groupWidth * (zoomScale - 1);
        float maxX = (viewWidth / viewScale) + ms - groupWidth * zoomScale;

        //选取目标分区
        RectF targetRect = findPlacementRect(group);

        // 在目标分区内随机生成位置
        float targetX = (float) (targetRect.left + Math.random() * targetRect.width());
        float targetY = (float) (targetRect.top + Math.random() * targetRect.height());
        PointF targetPos = targetPositions.get(group.groupId);
        if (targetPos == null) {
            targetPos = new PointF(targetX, targetY);
        } else {
            targetPos.setX(targetX);
            targetPos.setY(targetY);
        }
        targetPositions.put(group.groupId, targetPos);

        group.tempScale = zoomScale;

        // Random start X between -100/viewScale and maxX - ms, just below the bottom edge, so
        // entries come from different directions.
        float start_x = (float) (Math.random() * (maxX - ms + 100 / viewScale) - 100 / viewScale);
        float start_y = d + boardHeight + ((viewHeight / viewScale) - boardHeight) + 100 / viewScale;

        PointF start = new PointF(start_x, start_y);
        PointF end = new PointF(targetX, targetY);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF point = (PointF) animation.getAnimatedValue();
                    group.setPos(point.x, point.y);
                    if (subView != null) {
                        subView.invalidate();
                    }
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                group.isAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                group.isAnimRun = false;
                if (subView != null) {
                    subView.requestRedraw();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        int duration = 350;
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 拼块飞到底部区域中间
     */
    private void animateEnterToCenter(PuzzleGroupInfo group) {
        // Flies a tray group from below the view to the middle of the tray, used for the group
        // picked by a hint tap. Adding it to animQueue with isAnim set is what lets hitTestGroups
        // accept touches on it.
        if (group.isMove) return;

        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;

        float min_x = 0.5f * groupWidth * (zoomScale - 1);
        float maxX = (viewWidth / viewScale) + min_x - groupWidth * zoomScale;

        group.tempScale = zoomScale;

        group.isAnim = true;
        animQueue.add(group);

        float start_x = (float) (Math.random() * (maxX - min_x + 100 / viewScale) - 100 / viewScale);
        float d = groupHeight * 0.5f * (zoomScale - 1);
        float start_y = d + boardHeight + ((viewHeight / viewScale) - boardHeight) + 100 / viewScale;
        PointF start = new PointF(start_x, start_y);

        // The target is the tray centre in board units: half the board width, and halfway between
        // bgHeight and the view bottom divided by viewScale, each minus half the group size. For
        // example bgHeight 1200, viewHeight 1800 and viewScale 1.5 give (1200 + 300) / 1.5 = 1000
        // before the half height is taken off.
        float end_x = boardWidth / 2 - groupWidth / 2;
        float end_y = (bgHeight + (viewHeight - bgHeight) / 2) / viewScale - groupHeight / 2;

        PointF end = new PointF(end_x, end_y);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF point = (PointF) animation.getAnimatedValue();
                    group.setPos(point.x, point.y);
                    if (subView != null) {
                        subView.requestRedraw();
                    }
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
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

        int duration = 350;

        animator.setDuration(duration);

        animator.start();
    }

    /**
     * Looks at the cells the group's pieces belong in, not at where the group is now. For each
     * piece it takes its home cell (numCol and numRow times basePuzzleSize plus the board offset,
     * moved up-left by 0.2115 of puzzleSize) and returns true when that cell's right edge lies
     * past transX and its lower edge past transY. For example col 3, base 40, boardLeft 10 and
     * size 40 give a left of 121.54 and a right edge of 161.54.
     */
    private boolean isOffscreenCross(PuzzleGroupInfo group) {
        // 遍历拼图组中的每块碎片
        for (PuzzleSubInfo piece : group.values()) {
            float puzzleSize = piece.puzzleSize;

            // 碎片在拼图区域中的位置（考虑凸出边）
            float offp = 0.21149999f * puzzleSize;

            float left = piece.numCol * piece.basePuzzleSize + boardLeft - offp;
            // puzzleSize is added here so that top holds the lower edge of the cell, which is then
            // compared with transY.
            float top = piece.numRow * piece.basePuzzleSize + boardTop - offp + puzzleSize;
            // 碎片越过当前可视区域的左上角时返回 true
            if (left + puzzleSize > transX && top > transY) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从拼图区域拖回底部区域
     */
    private void animateDragRelease(PuzzleGroupInfo group) {
        // Starts at the group centre in view pixels, (pos - trans + size/2) * viewScale * zoom.
        // The whole animation runs in pixels and is turned into group moves frame by frame.
        float startX = ((group.posX - transX) + group.getGroupSize().width / 2) * viewScale * zoom;
        float startY = ((group.posY - transY) + group.getGroupSize().height / 2) * viewScale * zoom;

        PointF start = new PointF(startX, startY);

        // The group is handled as if it were being dragged: isMove blocks the other animations,
        // MAX_VALUE z puts it last in the sorted list, and startMove hands it to subView with the
        // current board transform.
        group.isMove = true;

        group.tempScale = 1;
        group.press();
        group.setZ_index(Integer.MAX_VALUE);

        // 排序 groups，绘制时按 zIndex 从小到大处理
        Collections.sort(groups, new ZIndexComparator());

        subView.startMove(group, zoom, zoomScale, new PointF(-transX, -transY));

        // The end point is the tray centre in pixels: half of bgWidth across, and halfway between
        // bgHeight and the view bottom down.
        float end_x = bgWidth / 2;
        float end_y = bgHeight + (viewHeight - bgHeight) / 2;

        PointF end = new PointF(end_x, end_y);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The animation reference point is kept in the listener: each step is measured from
            // the previous frame.
            float startX1 = start.x;
            float startY1 = start.y;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                PointF point = (PointF) animation.getAnimatedValue();

                // 计算相对起点的偏移
                float dx = point.x - startX1;
                float dy = point.y - startY1;

                // Below this line the point counts as inside the tray. On the first such frame,
                // while the group still has isOut set, it is placed under the point in tray
                // coordinates and its scale is animated from zoom to zoomScale.
                if (point.y > bgHeight - group.getCenterFOffset().y / 2) {
                    if (group.isOut) {
                        group.isOut = false;
                        group.setPos(point.x / viewScale - group.getCenterFOffset().x, point.y / viewScale - group.getCenterFOffset().y);
                        animateScaleTo(zoom, zoomScale, group);

                        startX1 = point.x;
                        startY1 = point.y;
                        // Both the reference point and the step are reset after the jump, so this
                        // frame's step is not applied on top of the new position.
                        dx = 0;
                        dy = 0;
                    }
                    // Each frame moves the group by the change since the previous frame. Tray
                    // steps divide by viewScale only, board steps by zoom and viewScale as well.
                    group.move(dx / viewScale, dy / viewScale);
                } else {
                    group.move(dx / zoom / viewScale, dy / zoom / viewScale);
                }
                startX1 = point.x;
                startY1 = point.y;

                if (subView != null)
                    subView.refreshIfMoving();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the group becomes an ordinary animated tray group in animQueue and
                // leaves the subView move layer.
                group.isMove = false;
                group.isAnim = true;
                animQueue.add(group);
                if (subView != null)
                    subView.endMove();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        int duration = 550;

        animator.setDuration(duration);

        animator.start();
    }

    /**
     * Buzzes (when enabled) and flashes the group whose copy is passed in. vibrationTime is the
     * peak brightness and not a duration. The flash end checks for a finished puzzle, so every
     * merge or fix that reaches here can finish the game.
     */
    private void vibrateAndFlash(int vibrationTime, PuzzleGroupInfo fixedGroupBackup) {
        // 震动部分
        if (GameConfig.isShock()) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Android reads the first value as a delay before vibrating and then alternates on
                // and off times. A repeat index of -1 plays the pattern once.
                long[] pattern = {300, 100, 100, 0};
                vibrator.vibrate(pattern, -1);
            }
        }

        if (shakeAnimator != null) {
            shakeAnimator.cancel(); // 停止正在运行的动画
            shakeAnimator.end();    // 结束动画
            shakeAnimator.removeAllListeners(); // 移除所有监听器
        }
        // 闪动部分
        shakeAnimator = ValueAnimator.ofInt(0, vibrationTime);
        shakeAnimator.setDuration(300);
        shakeAnimator.setRepeatCount(1);
        shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int brightness = (int) animation.getAnimatedValue();
                // The brightness is written to the copy and passed to subView on every frame, so
                // the live group is never changed by the flash.
                fixedGroupBackup.brightness = brightness;
                // 刷新当前拼图块显示
                subView.setFixedGroup(fixedGroupBackup);
            }
        });
        shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start the fixed pieces are painted onto boardBitmap and tray visibility
                // is recomputed, so the newly fixed group is already in the board image.
                refreshBoard(true, false);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shakeAnimator.removeAllListeners();
                // When every piece is in a fixed group the finish sequence starts right after the
                // flash.
                if (getProgress() >= 1) {
                    showFinish();
                }
                subView.clearFixedGroup();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        shakeAnimator.start();
    }

    /**
     * 晃动
     */
    private void animateJitter(PuzzleGroupInfo group) {
        // Nudges a tray group by a random amount of up to 20 units on each axis. The target is
        // clamped to the tray bounds: from ms to maxX across, and from 3% below the board to the
        // bottom of the view minus the scaled height. For example posX 100 with an offset of -15
        // gives 85 unless ms is larger.
        if (group.isMove) return;

        // 抖动范围
        float amplitude = 20;

        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;

        float ms = groupWidth * 0.5f * (zoomScale - 1);
        float min_y = (groupHeight * 0.5f * (zoomScale - 1));
        // min_y sits 3% of the tray height below the board, plus the scale shift, so jittered
        // groups do not touch the board line.
        min_y = boardHeight + min_y + ((viewHeight / viewScale) - boardHeight) * 0.03f;

        float max_y = boardHeight + (groupHeight * 0.5f * (zoomScale - 1)) + ((viewHeight / viewScale) - boardHeight) - groupHeight * (zoomScale);
        float maxX = (viewWidth / viewScale) + ms - groupWidth * (zoomScale);

        // 生成随机的偏移量
        float randomOffsetX = (float) (Math.random() * (amplitude * 2) - amplitude);
        float randomOffsetY = (float) (Math.random() * (amplitude * 2) - amplitude);

        PointF start = new PointF(group.posX, group.posY);

        float targetX = group.posX + randomOffsetX;
        if (targetX < ms) {targetX = ms;}
        if (targetX > maxX) {targetX = maxX;}
        float targetY = group.posY + randomOffsetY;
        if (targetY < min_y) {targetY = min_y;}
        if (targetY > max_y) {targetY = max_y;}

        PointF targetPos = targetPositions.get(group.groupId);
        if (targetPos == null) {
            targetPos = new PointF(targetX, targetY);
        } else {
            targetPos.setX(targetX);
            targetPos.setY(targetY);
        }
        targetPositions.put(group.groupId, targetPos);

        PointF end = new PointF(targetX, targetY);

        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!group.isMove) {
                    PointF point = (PointF) animation.getAnimatedValue();
                    group.setPos(point.x, point.y);
                    if (subView != null) {
                        subView.requestRedraw();
                    }
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                group.isAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                group.isAnimRun = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        int duration = 350;
        animator.setDuration(duration);
        animator.start();
    }

    // 拖动时的缩放动画
    private void animateScaleTo(float startScale, float targetScale, PuzzleGroupInfo group) {
        // 取消当前可能正在运行的动画
        if (moveAnimator != null) {
            // Any earlier scale animation is cancelled and loses its listener first, so only one
            // animation writes tempScale at a time.
            moveAnimator.cancel();
            moveAnimator.removeAllUpdateListeners();
            moveAnimator = null;
        }

        // 创建新的缩放动画
        moveAnimator = ValueAnimator.ofFloat(startScale, targetScale);
        // tempScale eases from startScale to targetScale over 300 ms. GroupDragUpdater applies it
        // only while the group is still held or flying. For example lifting a tray piece onto the
        // board goes from zoomScale / zoom to 1.
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.addUpdateListener(new GroupDragUpdater(group));
        moveAnimator.setDuration(300);

        moveAnimator.start();
    }

    //绘制拼图区域背景
    private void drawBoard(Canvas canvas) {
        // The clip rect is created here on first use, and drawing is skipped until updateLayout
        // has created frameBitmap.
        if (clipRect == null)
            clipRect = new Rect();
        if (frameBitmap == null) return;
        // The board margins in pixels at the current zoom. The frame is inset by them on every
        // side so it covers only the picture and not the empty margins around it.
        float b = boardLeft * viewScale * zoom;
        float t = boardTop * viewScale * zoom;

        tempDestRect.set(boardDestRect.left + b, boardDestRect.top + t,
                boardDestRect.right - b, boardDestRect.bottom - t);
        tempSrcRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        //先绘制背景颜色和背景图片
        bgPaint.setColor(paintColor);
        // The colour fill and frame image are drawn first, then the outline at lineAlpha on top.
        // Changing this order would hide the outline under the frame.
        canvas.drawRect(tempDestRect, bgPaint);
        bgPaint.setAlpha(bgAlpha);
        canvas.drawBitmap(frameBitmap, tempSrcRect, tempDestRect, bgPaint);
        //绘制轮廓线
        bgPaint.setAlpha(lineAlpha);
        tempSrcRect.set(0, 0, outlineBitmap.getWidth(), outlineBitmap.getHeight());
        canvas.drawBitmap(outlineBitmap, tempSrcRect, tempDestRect, bgPaint);
        if (tipMode) {
            if (tipBitmap != null && !tipBitmap.isRecycled()) {
                //绘制提示图
                PuzzleSubInfo p = pieces[0][0];
                // The hint outline is drawn one piece-size square at the tip cell offset. The
                // offset already includes boardLeft and is measured from the board's left edge on
                // screen.
                tempSrcRect.set(0, 0, tipBitmap.getWidth(), tipBitmap.getHeight());
                float l = boardDestRect.left + tipOffsetX * viewScale * zoom;
                float r = boardDestRect.top + tipOffsetY * viewScale * zoom;
                float w = p.puzzleSize * viewScale * zoom;
                tempDrawRect.set(l, r, l + w, w + r);
                canvas.drawBitmap(tipBitmap, tempSrcRect, tempDrawRect, bgPaint);
            }
        }
        // bgPaint is shared with onDraw, so its alpha is reset to full before returning.
        bgPaint.setAlpha(255);

    }

    /**
     * Board gesture bookkeeping for one finger when no group is held. Panning itself is done by
     * zoomController, and this method only decides whether the gesture was a tap in help mode.
     */
    private void handleSimpleTouch(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches in the board area (the upper two thirds) start a gesture here.
                // Touches in the tray belong to group dragging.
                if (y < (viewHeight * 2) / 3 && pressedGroup == null) {
                    downX = x;
                    downY = y;
                    dragStartX = transX;
                    dragStartY = transY;
                    touchActive = true;
                    moveDeltaX = 0;
                    moveDeltaY = 0;
                } else {
                    touchActive = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchActive) {
                    // 计算相对位移
                    float deltaX = x - downX;
                    float deltaY = y - downY;

                    moveDeltaX = deltaX;
                    moveDeltaY = deltaY;

                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchActive) {
                    // 检测单击
                    float tempX = moveDeltaX;
                    float tempY = moveDeltaY;
                    // A tap is under 10 px of travel on both axes and only counts in help mode.
                    // The point is turned into board units: x / zoom / viewScale + transX. For
                    // example x 300, zoom 2 and viewScale 1.5 give 100 + transX.
                    if (helpMode && Math.abs(tempX) < 10 && Math.abs(tempY) < 10) {
                        float topX = x / zoom / viewScale;
                        float topY = y / zoom / viewScale;
                        onPuzzleTap(topX + transX, topY + transY);
                    }
                    // 重置状态
                    downX = -1;
                    downY = -1;
                }
                touchActive = false;
                break;
        }
    }

    /**
     * Decides which tray groups are shown: each group whose home cells fall inside the visible
     * board window. In normal mode every loose tray group is hidden first and then the ones in
     * view are shown. If 1 to 9 groups are in view, rings of neighbours are added until there are
     * 10.
     */
    private void updateVisibility() {
        if (!helpMode && !tipMode) {
            ArrayList<PuzzleGroupInfo> visibleList = collectVisibleGroups(0);
            ArrayList<PuzzleGroupInfo> tempList = new ArrayList<>();
            int len = visibleList.size();
            // The ring search is bounded at twice the larger grid side. By then the window covers
            // the whole grid.
            int maxTries = Math.max(cols, rows) * 2; // 最多扩散搜索 ring 次数
            // 向外扩散：只有当 len < 10 且屏幕中至少有一个元素
            //非边框模式下补充周边拼块，总数最多10块
            if (len < 10 && len > 0) {
                // In edge mode the loop body never runs, so no neighbours are added.
                for (int ring = 1; ring <= maxTries && !showEdge; ring++) {
                    ArrayList<PuzzleGroupInfo> nearby = collectVisibleGroups(ring);
                    for (PuzzleGroupInfo p : nearby) {
                        if (len >= 10) break;
                        if (!visibleList.contains(p) && !tempList.contains(p)) {
                            tempList.add(p);
                            len++;
                        }
                    }
                    if (len >= 10) break; // 达成目标，退出
                }
            }
            //首先隐藏所有未固定的区域内拼块
            for (PuzzleGroupInfo p : groups) {
                // isOut false means the group lives in the tray. Groups placed out on the board
                // and fixed groups keep their current flags.
                if (p.isOut == false) {
                    if (!p.isFixed) {
                        p.isHide = true;
                        for (PuzzleSubInfo p2 : p.values()) {
                            p2.isHide = true;
                        }
                    }
                }
            }
            //只显示当前视野中拼块
            for (PuzzleGroupInfo p : visibleList) {
                p.isHide = false;
                for (PuzzleSubInfo p2 : p.values()) {
                    p2.isHide = false;
                }
            }
            // When getFirstServer returns one of the three listed strings, the extra neighbours
            // from the ring search stay hidden.
            boolean e = GameConfig.getFirstServer().equals("0.9.3") || GameConfig.getFirstServer().equals("0.9.2") || GameConfig.getFirstServer().equals("0.9.1");
            if (!e && !showEdge) {
                for (PuzzleGroupInfo p : tempList) {
                    p.isHide = false;
                    for (PuzzleSubInfo p2 : p.values()) {
                        p2.isHide = false;
                    }
                }
            }
        }
    }

    /**
     * One-finger group dragging. DOWN grabs the top group under the finger. MOVE moves it by the
     * step since the last event, switching between board units and tray units as it crosses
     * bgHeight. UP or CANCEL hands it to onTouchRelease and schedules a save.
     */
    private void handleGroupTouch(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // findTopGroupAt returns null when nothing can be grabbed. The rest of the gesture
                // then falls through to the pan and tap handling in onTouchEvent.
                pressedGroup = findTopGroupAt(x, y);
                if (pressedGroup != null) {
                    if (moveAnimator != null) {
                        moveAnimator.cancel();
                        moveAnimator.removeAllUpdateListeners();
                    }

                    touchMoving = true;
                    downX = x;
                    downY = y;
                    pressedGroup.press();
                    // Holding sets isMove, which makes the tray animations skip the group, and
                    // MAX_VALUE z puts it last in the sorted list so it is drawn above everything.
                    pressedGroup.isMove = true;
                    pressedGroup.setZ_index(Integer.MAX_VALUE);

                    // 排序 groups，绘制时按 zIndex 从小到大处理
                    Collections.sort(groups, new ZIndexComparator());

                    // A group already out on the board starts at scale 1, and a tray group starts
                    // at the tray scale zoomScale.
                    if (pressedGroup.isOut) {
                        pressedGroup.tempScale = 1f;
                    } else {
                        pressedGroup.tempScale = zoomScale;
                    }
                    subView.startMove(pressedGroup, zoom, zoomScale, new PointF(-transX, -transY));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = x - downX;
                float deltaY = y - downY;

                if (pressedGroup == null) return;
                float max_x = pressedGroup.posX + pressedGroup.getGroupSize().width;
                float max_y = pressedGroup.posY + pressedGroup.getGroupSize().height;

                float scale = viewScale;
                float trend = zoom;
                if (!touchMoving) return;
                // Above bgHeight the finger is over the board, so steps are divided by zoom as
                // well as viewScale. On the first crossing the group is re-centred under the
                // finger, lifted by 30 dp, and its scale is animated down to board size.
                if (y < bgHeight) {
                    if (!pressedGroup.isOut) {
                        // The group centre offset is taken off so the finger stays at the group's
                        // centre, and 30 dp converted to board units lifts it above the fingertip.
                        pressedGroup.setPos(x / trend / scale + transX - pressedGroup.getCenterFOffset().x,
                                y / zoom / viewScale + transY - pressedGroup.getCenterFOffset().y - Tools.dpToPx(30) / zoom / viewScale);
                        animateScaleTo(zoomScale / zoom, 1f, pressedGroup);

                        downX = x;
                        downY = y;
                        deltaX = 0;
                        deltaY = 0;
                    }
                    pressedGroup.isOut = true;
                    pressedGroup.move(deltaX / zoom / viewScale, deltaY / zoom / viewScale);
                } else {
                    // Coming back into the tray, the group is re-placed under the finger in tray
                    // units, its scale is animated back to zoomScale, and the step is zeroed so
                    // this move does not double the jump.
                    if (pressedGroup.isOut) {
                        pressedGroup.isOut = false;
                        pressedGroup.setPos(x / scale - pressedGroup.getCenterFOffset().x, y / viewScale - pressedGroup.getCenterFOffset().y);
                        animateScaleTo(zoom, zoomScale, pressedGroup);
                        downX = x;
                        downY = y;
                        deltaX = 0;
                        deltaY = 0;
                    }
                    pressedGroup.move(deltaX / viewScale, deltaY / viewScale);
                    if (!hasMoved) {hasMoved = true;}
                }
                // Each move adds the offset since the last event.
                downX = x;
                downY = y;
                subView.refreshIfMoving();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onTouchRelease(event);

                // Reset after every release, so the next DOWN starts from a clean state whether or
                // not a group was held.
                downX = -1;
                downY = -1;
                hasMoved = false;
                saveDelayed();
                pressedGroup = null;
                break;
            }
        }
    }

    /**
     * With no fixedGroup every fixed group is painted. Otherwise only the group that has just been
     * fixed is painted, which draws on top of what boardBitmap already holds. setEdge first places
     * the pieces at their home position.
     */
    private void drawFixedGroups(Canvas canvas) {
        groupPaint.setAntiAlias(true);
        groupPaint.setStyle(Paint.Style.FILL);
        if (fixedGroup == null) {
            for (PuzzleGroupInfo group : groups) {
                if (group.isFixed) {
                    group.setEdge(boardLeft, boardTop);
                    for (PuzzleSubInfo piece : group.values()) {
                        canvas.drawBitmap(piece.getBitmap(), piece.posX, piece.posY, null);
                        piece.isHide = false;
                    }
                }
            }
        } else {
            fixedGroup.setEdge(boardLeft, boardTop);
            for (PuzzleSubInfo piece : fixedGroup.values()) {
                canvas.drawBitmap(piece.getBitmap(), piece.posX, piece.posY, null);
                piece.isHide = false;
            }
        }
    }

    /**
     * Settles a released group. Without an active drag only its z is recomputed. Otherwise its
     * scale is set for where it landed, tray drops are clamped into the tray, merges and fixing
     * are tried, and then the board or the tray animations are refreshed.
     */
    private void onTouchRelease(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);

        if (pressedGroup != null) {
            // touchMoving is false here when a second finger ended the drag. The group stays where
            // it is and only gets a fresh z.
            if (!touchMoving) {
                pressedGroup.isMove = false;
                assignZIndex(x, y, pressedGroup);
                Collections.sort(groups, new ZIndexComparator());
                return;
            }

            touchMoving = false;
            pressedGroup.isMove = false;
            if (y < bgHeight) {
                pressedGroup.tempScale = 1;
            } else {
                pressedGroup.tempScale = zoomScale;
                // A tray group dropped in the tray is clamped to the same bounds used by
                // animateJitter. For example, if maxX is 300 and posX is 320 it snaps to 300.
                if (!pressedGroup.isOut) {
                    // 限制在底部区域内
                    float groupHeight = pressedGroup.getGroupSize().height;
                    float groupWidth = pressedGroup.getGroupSize().width;
                    float ms = groupWidth * 0.5f * (zoomScale - 1);
                    float min_y = (groupHeight * 0.5f * (zoomScale - 1));
                    min_y = boardHeight + min_y + ((viewHeight / viewScale) - boardHeight) * 0.03f;
                    float max_y = boardHeight + (groupHeight * 0.5f * (zoomScale - 1)) + ((viewHeight / viewScale) - boardHeight) - groupHeight * (zoomScale);
                    float maxX = (viewWidth / viewScale) + ms - groupWidth * (zoomScale);
                    float targetX = pressedGroup.posX;
                    float targetY = pressedGroup.posY;
                    targetX = (targetX > maxX) ? maxX : (targetX < ms) ? ms : targetX;
                    targetY = (targetY > max_y) ? max_y : (targetY < min_y) ? min_y : targetY;
                    pressedGroup.setPos(targetX, targetY);
                }
                pressedGroup.isMove = false;
                pressedGroup.initMinPox();
            }
            // Merging and fixing only run on ACTION_UP inside handleGroupRelease, so a cancelled
            // gesture just settles the group.
            handleGroupRelease(event, pressedGroup);

            if (y < bgHeight) {
                refreshBoard(false, true);
                refreshAnimations(false);
            } else {
                refreshBoard(false, true);
                // A tray drop puts the group back in animQueue, so it takes part in tray
                // animations again.
                pressedGroup.isAnim = true;
                if (!animQueue.contains(pressedGroup)) {
                    animQueue.add(pressedGroup);
                }
            }
            invalidate();
        }
        pressedGroup = null;
    }

    /**
     * Leaves hint mode: tutorial step 3 is skipped, the outline is re-tinted, and the tip cell is
     * set to -1 so no piece matches it. Then the board and the tray animations are refreshed.
     */
    private void resetTutorial() {
        if (tutorialView != null) {
            tutorialView.skipStep(3);
        }
        tipMode = false;
        outlineBitmap = ImageUtil.tintBitmap(outlineBitmap, Color.parseColor("#838C93"));
        refreshBoard(false, true);
        tipCol = -1;
        tipRow = -1;
        refreshAnimations(false);
        invalidate();
    }

    /**
     * Runs on ACTION_UP. It tries one merge with an overlapping loose group, then asks checkEdge
     * whether the result sits in its home place, records fixed groups in historyList, forces
     * multi-piece tray groups onto the board, and flashes and updates the buttons when something
     * changed.
     */
    private synchronized void handleGroupRelease(MotionEvent event, PuzzleGroupInfo group) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (group == null) {
                return;
            }
            group.isMove = false;

            PuzzleGroupInfo copy = null;//固定组对象
            try {
                // A clone flagged as fixed is taken before merging. It is the object handed to the
                // flash and to fixedGroup, so those never touch the live group.
                copy = (PuzzleGroupInfo) group.clone();
                copy.isFixed = true;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            float x = event.getX();
            float y = event.getY();
            PuzzleSubInfo piece;
            PuzzleGroupInfo group1;
            boolean fix = false;
            // Cells are scanned row by row, and the first overlapping piece of another loose group
            // ends the search, so a drop merges with at most one group.
            loop:
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    piece = pieces[i][j];
                    //取该位置拼图块所在的组
                    int groupId = piece.groupId;
                    // A piece whose group is no longer in groupMap is skipped, because groupMap
                    // holds only the groups that survive merges.
                    group1 = groupMap.get(groupId);
                    if (group1 == null) {
                        continue;
                    }
                    //判断是否固定
                    if (group1.isFixed) {
                        continue;
                    }
                    //判断相交
                    if (!group.checkCross(piece, zoomScale, viewScale)) {
                        continue;
                    }
                    //合并
                    if (group.isFixed) {
                        //拖动的是固定块，将重合的组加入拖动组
                        group.add(group1);
                        // Whichever group is absorbed is removed from groupMap. groups keeps it
                        // until the rebuild below.
                        groupMap.remove(group1.groupId);
                    } else {
                        //将拖动块加入到碰撞的组中
                        group1.add(group);
                        groupMap.remove(group.groupId);
                        // From here on group refers to the merged group, so the checks and flash
                        // below apply to the combined group.
                        group = group1;
                    }
                    fix = true;
                    break loop;
                }
            }

            //判断是否已被放在正确位置，看是否需要固定
            if (group.checkEdge(boardLeft, boardTop, zoom)) {
                // If the fixed group contains the hint cell, the first-tip flag is cleared and
                // hint mode ends.
                if (tipMode) {
                    for (PuzzleSubInfo p : group.values()) {
                        if (p.numRow == tipRow && p.numCol == tipCol) {
                            GameConfig.setFirstTip(false);
                            //恢复样式和初始值
                            resetTutorial();
                        }
                    }
                }
                // The order of historyList is the order groups were fixed, and it is later passed
                // to finishView.setPlayData.
                historyList.add(group);
                fix = true;
            }

            if (gameType == 0) {
                //重置 zindex 以避免错乱
                assignZIndex(x, y, pressedGroup);

                // groups is rebuilt from groupMap so absorbed groups disappear from the draw list,
                // then it is sorted again by z. This only happens in game type 0.
                groups.clear();
                for (PuzzleGroupInfo p : groupMap.values()) {
                    groups.add(p);
                }
                //排序 groups,绘制时按 zIndex 从小到大处理
                Collections.sort(groups, new ZIndexComparator());
            }

            //多块组不能放回底部区域
            if (!group.isOut && group.values().size() > 1 && !helpMode) {
                // A merged group may not stay in the tray outside help mode. It is moved out onto
                // the board, centred in the visible window, and a toast explains why.
                group.isOut = true;
                //初始化中心偏移
                group.getGroupSize(group.values().get(0));
                group.initMinPox();
                //让块放到中间
                float max_x = boardWidth / (zoom);
                // For example boardWidth 900 at zoom 2 gives a window 450 units wide, so a group
                // 100 wide is placed 175 units right of transX.
                float max_y = boardHeight / (zoom);
                float x_offset = (max_x - group.getGroupSize().width) / 2;
                float y_offset = (max_y - group.getGroupSize().height) / 2;
                group.setPos(x_offset + transX + (group.posX - group.minPosX), y_offset + transY + (group.posY - group.minPosY));
                group.tempScale = 1;
                Tools.showToast(Tools.getResString(R.string.tip_game_can_not_puzzle));
            }
            subView.endMove();

            // Only when a merge or fix happened does the group get the flash and the subView
            // update. fixedGroup is set only when the group ended up fixed.
            if (fix) {
                if (group.isFixed) {
                    fixedGroup = copy;
                }
                subView.updateSmallView(group);
                vibrateAndFlash(40, copy);
            }
            // These calls run after every drop, because a merge or fix can change whether single
            // loose pieces or straight-edged tray pieces are left.
            updateRandomView();
            updateEdgeVisibility();
        }
    }

    /**
     * Rebuilds frameBitmap: clears it, then draws the full picture stretched over it at alpha 40
     * as a faint guide under the pieces.
     */
    private void drawPreview() {
        RectF dstRect = new RectF(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());

        bgPaint.setColor(paintColor);
        // The bitmap is cleared to transparent first, because the picture is drawn with low alpha
        // and would build up over several calls.
        frameBitmap.eraseColor(Color.argb(0, 0, 0, 0));

        if (backgroundBitmap == null || !backgroundBitmap.isRecycled()) {
            createBackgroundBitmap();
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            bgPaint.setAlpha(40);
            Rect rect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            frameCanvas.drawBitmap(backgroundBitmap, rect, dstRect, bgPaint);
            bgPaint.setAlpha(255);
        }
    }

    /**
     * Top-left of cell (i, j) in board units. The first piece's sizes stand for all pieces. For
     * example i 2, j 3, base 40, size 40, boardLeft 10 and boardTop 20 give (121.54, 91.54).
     */
    private float[] getPieceTopLeft(int i, int j) {
        PuzzleSubInfo p = groups.get(0).values().get(0);
        float offp = 0.21149999f * p.puzzleSize;
        return new float[]{p.basePuzzleSize * j - offp + boardLeft, p.basePuzzleSize * i - offp + boardTop};
    }

    /**
     * Linear search of groups. buildGroups uses it because groupMap is filled only after that
     * loop.
     */
    private PuzzleGroupInfo findGroupById(int groupId) {
        for (PuzzleGroupInfo group : groups) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Neighbouring edges must interlock, so an in edge becomes out and an out edge becomes in.
     * Straight edges, and any other value, become straight.
     */
    private static int reverseEdge(int edge) {
        switch (edge) {
            case EDGE_NONE:
                return EDGE_NONE;
            case EDGE_IN:
                return EDGE_OUT;
            case EDGE_OUT:
                return EDGE_IN;
        }
        return EDGE_NONE;
    }

    /**
     * Chooses the four edge types of cell (i, j) from its upper and left neighbours, so cells must
     * be built row by row, left to right. For example (0,0) gets right out and bottom in. (0,1)
     * then gets left in, right in and bottom out, and (0,2) gets left out, right out and bottom
     * in. Border edges are forced straight at the end.
     */
    public static PuzzleSubInfo createPieceInfo(PuzzleSubInfo[][] pieces, int i, int j,
                                                int rows, int cols, float piecesize) {
        PuzzleSubInfo piece = new PuzzleSubInfo();

        //上边与上一行的下边相反，第一行为直边
        if (i == 0) {
            piece.attTop = EDGE_NONE;
        } else {
            piece.attTop = reverseEdge(pieces[i - 1][j].attBottom);
        }

        //左边与左侧块的右边相反，第一列为直边
        if (j == 0) {
            piece.attLeft = EDGE_NONE;
        } else {
            piece.attLeft = reverseEdge(pieces[i][j - 1].attRight);
        }

        //上边和左侧都为直边时
        if (piece.attLeft == EDGE_NONE && piece.attTop == EDGE_NONE) {
            // The top-left corner has no neighbours, so it starts the pattern with right out and
            // bottom in.
            piece.attRight = EDGE_OUT;
            piece.attBottom = EDGE_IN;
        } else {
            // First column below row 0: the top mirrors the cell above, the right is its opposite
            // and the bottom copies the top.
            if (j == 0) {
                piece.attTop = reverseEdge(pieces[i - 1][j].attBottom);
                piece.attRight = reverseEdge(piece.attTop);
                piece.attBottom = piece.attTop;
            } else {
                //取左边 判断是突起还是凹陷
                piece.attLeft = reverseEdge(pieces[i][j - 1].attRight);
                // Interior cells at least two cells away from the right and bottom borders get
                // random sides. The last two rows and columns follow fixed rules so their edges
                // stay consistent with the border.
                if (j != cols - 1 && i != 0 && i != rows - 1 && j != cols - 2 && i != rows - 2) {
                    if (piece.attLeft == piece.attTop) {
                        // A coin flip picks the right edge. The bottom then equals the right when
                        // left and right match, and is its opposite otherwise.
                        int num = (int) (Math.random() * 2);
                        piece.attRight = (num == 0) ? EDGE_OUT : EDGE_IN;
                        piece.attBottom = piece.attLeft == piece.attRight ? piece.attRight : reverseEdge(piece.attRight);
                    } else {
                        //底边与左边相反，右边随机
                        piece.attBottom = reverseEdge(piece.attLeft);
                        int aa = (int) (Math.random() * 2);
                        piece.attRight = (aa == 0 ? EDGE_OUT : EDGE_IN);
                    }
                } else if (j != cols - 1 && i != 0 && i != rows - 1) {
                    // Cells in the second-last row or column, away from the outer border, copy the
                    // first-column rule.
                    piece.attTop = reverseEdge(pieces[i - 1][j].attBottom);
                    piece.attRight = reverseEdge(piece.attTop);
                    piece.attBottom = piece.attTop;
                } else {
                    // First row, last row or last column: the right copies the left and the top
                    // and bottom take its opposite, before the border sides are straightened
                    // below.
                    piece.attRight = piece.attLeft;
                    piece.attTop = piece.attBottom = reverseEdge(piece.attLeft);
                }
            }
            //处理外边缘
            if (i == 0) {
                piece.attTop = EDGE_NONE;
            }
            if (i == rows - 1) {
                piece.attBottom = EDGE_NONE;
            }
            if (j == 0) {
                piece.attLeft = EDGE_NONE;
            }
            if (j == cols - 1) {
                piece.attRight = EDGE_NONE;
            }
        }

        piece.numRow = i;
        piece.numCol = j;
        // Both sizes start equal. PieceLoadThread resets both to the current pieceSize when
        // reloading.
        piece.puzzleSize = piecesize;
        piece.basePuzzleSize = piecesize;

        return piece;
    }

    /**
     * Paints fixed groups onto boardCanvas when fixedTop is set, and recomputes tray visibility
     * when runUpdate is set. Both are skipped until updateLayout has created the canvas.
     */
    private void invalidateBoard(boolean fixedTop, boolean refreshAll, boolean runUpdate, Rect b) {
        if (drawFilter == null)
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (boardCanvas == null)
            return;
        boardCanvas.setDrawFilter(drawFilter);

        if (fixedTop)
            drawFixedGroups(boardCanvas);
        if (runUpdate)
            updateVisibility();
    }

    /**
     * Returns the tray groups that have a piece whose home cell lies in the visible board window.
     * The window is shrunk by 0.8 piece on each side at extraCells 0 and grows by 0.8 piece per
     * extra ring. For example pieceSize 40 and transX - boardLeft 100 give minCol 132/40 = 3 at
     * ring 0 and 68/40 = 1 at ring 2.
     */
    private ArrayList<PuzzleGroupInfo> collectVisibleGroups(int extraCells) {
        float padding = 0.8f * pieceSize * (1 - extraCells); // 可视区域的边界填充，负值向外扩展
        float left = transX - boardLeft;
        float top = transY - boardTop;
        int minRow = (int) ((top + padding) / pieceSize);
        int minCol = (int) ((left + padding) / pieceSize);
        int maxCol = (int) ((left + (boardWidth / zoom) - padding) / pieceSize);
        int maxRow = (int) ((top + (boardHeight / zoom) - padding) / pieceSize);

        ArrayList<PuzzleGroupInfo> result = new ArrayList<>();

        for (PuzzleGroupInfo group : groups) {
            if (group.isFixed())
                continue;
            if (group.isOut)
                continue;
            if (group.isMove)
                continue;

            // initMinPox is refreshed on every tray group checked here, as a side effect of the
            // scan.
            group.initMinPox();

            for (PuzzleSubInfo piece : group.values()) {
                int col = piece.numCol;
                int row = piece.numRow;
                if (col >= minCol && col <= maxCol && row >= minRow && row <= maxRow) {
                    // In edge mode only pieces with at least one straight side count. Fully inner
                    // pieces are hidden and skipped.
                    if (showEdge && piece.attLeft != EDGE_NONE && piece.attBottom != EDGE_NONE && piece.attTop != EDGE_NONE && piece.attRight != EDGE_NONE) {
                        group.isHide = true;
                        piece.isHide = true;
                        continue;
                    }
                    if (!result.contains(group))
                        result.add(group);
                    break;
                }
                // Pieces outside the window hide both themselves and their group. A group matched
                // later keeps that flag until updateVisibility shows it.
                group.isHide = true;
                piece.isHide = true;
            }
        }
        return result;
    }

    /**
     * Of all grabbable groups under the point, the one with the highest z wins. On equal z the
     * first found wins, and null is returned when nothing is hit.
     */
    private PuzzleGroupInfo findTopGroupAt(float x, float y) {
        ArrayList<PuzzleGroupInfo> hitGroups = hitTestGroups(x, y);
        int maxZIndex = -1;
        PuzzleGroupInfo topMostGroup = null;

        for (PuzzleGroupInfo group : hitGroups) {
            if (group.getZ_index() > maxZIndex) {
                maxZIndex = group.getZ_index();
                topMostGroup = group;
            }
        }
        return topMostGroup;
    }

    private void refreshAnimations(boolean run) {
        long t = System.currentTimeMillis();
        if (lastRefreshTime != 0 || t - lastRefreshTime < 500) {
            lastRefreshTime = t;
            return;
        }
        // One full pass: first hidden or fixed tray groups in animQueue are flown out and groups
        // now on the board are dropped from the queue. Then visible tray groups are shuffled in,
        // up to 20 at once, and groups already queued jitter.
        for (int i = 0; i < 10; i++) {
            bucketHistory.put(i, 0);
        }
        ArrayList<PuzzleGroupInfo> list = new ArrayList<>();
        if (animQueue == null)
            animQueue = new ArrayList<>();
        // The pass walks a copy, because it removes entries from animQueue while looping.
        list.addAll(animQueue);
        for (PuzzleGroupInfo p : list) {
            // Visible loose tray groups and board groups are skipped. Board groups are also taken
            // out of the queue, so only hidden or fixed tray groups reach the fly-out below.
            if ((p.isHide == false && p.isFixed == false) || p.isOut) {
                if (p.isOut) {
                    p.isAnim = false;
                    p.isHide = false;
                    animQueue.remove(p);
                }
                continue;
            }
            p.isAnim = true;
            p.isHide = false;
            p.animType = 1;
            animQueue.remove(p);
            // 飞出底部区域
            animateShuffleOut(p);
            // The first pass stops as soon as the queue is empty.
            if (animQueue.size() == 0)
                break;
        }
        //底部区域同时最多展示20个
        ArrayList<PuzzleGroupInfo> list2 = groups;
        // Before any groups exist an empty list is created and the second pass is skipped.
        if (list2 == null) {
            groups = new ArrayList<>();
            return;
        }
        int co = 0;
        // Hidden, board and held groups lose isAnim. The group at hand is not in the tray, so it
        // must not be animated there.
        for (PuzzleGroupInfo p : list2) {
            if (p.isHide == true || p.isOut == true || p.isMove) {
                p.isAnim = false;
                subView.requestRedraw();
                continue;
            }
            if (animQueue.contains(p)) {
                // A queued group jitters only when it is not already animating and when either run
                // is set or at least one group has already flown in earlier in this pass.
                if (!p.isAnimRun && (co > 0 || run)) {
                    p.isAnim = true;
                    p.animType = 0;
                    p.isHide = false;

                    // 晃动
                    animateJitter(p);
                }

                continue;
            }
            if (p.isAnim == false) {
                // Twenty is the cap for groups shown in the tray at once. Groups beyond it stay
                // hidden until a later pass has room.
                if (animQueue.size() < 20) {
                    animQueue.add(p);
                    p.isAnim = true;
                    p.animType = 0;
                    p.isHide = false;
                    // 飞入底部区域
                    animateShuffleIn(p);
                    co++;
                } else {
                    p.isAnim = false;
                    p.isHide = true;
                }
            }
        }
    }

    /**
     * A group can be grabbed when it is out on the board or animated in the tray, is not fixed,
     * and is not in the middle of a flight. checkTouch gets every value it needs to map view
     * pixels into each area.
     */
    private ArrayList<PuzzleGroupInfo> hitTestGroups(float x, float y) {
        ArrayList<PuzzleGroupInfo> result = new ArrayList<>();
        for (PuzzleGroupInfo group : groupMap.values()) {
            if (!group.isOut && !group.isAnim) continue;
            if (group.isFixed()) continue;
            if (group.isAnimRun) continue;
            if (!group.checkTouch(x, y,
                    zoom, bgHeight, transX, transY, zoomScale, viewScale)) continue;
            result.add(group);
        }
        return result;
    }

    /**
     * Hint tap, with x and y already in board units. It finds the cell under the point, and if
     * that cell's group is loose it uses up a hint, draws the cell outline and flies the group to
     * the middle of the tray. Tapping a fixed cell only drops the old hint bitmap.
     */
    private void onPuzzleTap(float x, float y) {
        if (tipMode) {
            return;
        }
        PuzzleSubInfo kz = groups.get(0).values().get(0);
        float of = kz.puzzleSize * 0.21149999f;
        float x3 = x - boardLeft;
        float y3 = y - boardTop;
        // Cell lookup by plain division, for example x 130 with boardLeft 10 and base 40 gives col
        // 3. Points outside the grid do nothing.
        int col = (int) (x3 / kz.basePuzzleSize);
        int row = (int) (y3 / kz.basePuzzleSize);
        if (col < 0 || row < 0 || col >= cols || row >= rows)
            return;
        PuzzleSubInfo p = pieces[row][col];
        int groupId = p.groupId;
        PuzzleGroupInfo gp = groupMap.get(groupId);
        if (gp != null && !gp.isFixed) {
            // The stored count never drops below 0, but the hint is still shown when it is already
            // 0.
            if (GameConfig.getTipToolNum() > 0) {
                GameConfig.setTipToolNum(GameConfig.getTipToolNum() - 1);
            }
            tipView.setTipNum(GameConfig.getTipToolNum());
            tipMode = true;

            // Taps only reach here in help mode, so this call turns help mode off again while
            // tipMode stays on.
            toggleHelp();

            // Every other tray group is hidden so the tapped group is the only one in the tray.
            for (PuzzleGroupInfo p2 : animQueue) {
                p2.isHide = true;
            }

            // A group on the board whose home cells are not past the top-left of the view is
            // treated as a tray group again and flies in from below. Otherwise it is pulled back
            // from the board.
            if (gp.isOut && !isOffscreenCross(gp))
                gp.isOut = false;

            gp.isHide = false;

            tipOffsetX = boardLeft + col * kz.basePuzzleSize - of;
            tipOffsetY = boardTop + row * kz.basePuzzleSize - of;

            ImageUtil.recycled(tipBitmap);
            // The template outline is copied into a mutable ARGB_8888 bitmap before tinting, then
            // scaled to one piece size.
            tipBitmap = PuzzleSubUtil.getPuzzleTemplateLine(p).copy(Bitmap.Config.ARGB_8888, true);
            PuzzleSubUtil.imageLruCacheClean();
            tipBitmap = ImageUtil.tintBitmap(tipBitmap, Color.parseColor("#00C1BF"));
            tipBitmap = ImageUtil.matrixBitmap(tipBitmap, kz.puzzleSize, kz.puzzleSize);

            outlineBitmap = ImageUtil.tintBitmap(outlineBitmap, Color.parseColor("#838C93"));

            tipRow = row;
            tipCol = col;

            //飞到底部区域中间
            if (gp.isOut)
                animateDragRelease(gp);
            else
                animateEnterToCenter(gp);
        } else {
            // Fixed cells need no hint, so only the old tip bitmap is released.
            ImageUtil.recycled(tipBitmap);
            tipBitmap = null;
        }
        invalidate();
    }

    /**
     * Maps zoom between 1 and scaleRange[0] to outline alpha 0 to 255 and frame alpha 255 to 120.
     * For example scaleRange[0] 2 and zoom 1.5 give a line alpha of 127 and a frame alpha of 187.
     * scaleRange[0] is at least 1.5, so the divisor is never 0.
     */
    private void updateScaleAlpha() {
        int dd = (int) (((zoom - 1) / (scaleRange[0] - 1)) * 255);
        int fd = (int) ((1 - ((zoom - 1) / (scaleRange[0] - 1))) * 135);
        dd = dd > 255 ? 255 : dd;
        dd = dd < 0 ? 0 : dd;
        fd = fd > 135 ? 135 : fd;
        fd = fd < 0 ? 0 : fd;
        // The frame alpha never goes below 120, so the picture guide stays faintly visible at high
        // zoom.
        bgAlpha = 120 + fd;
        lineAlpha = dd;
    }

    /**
     * Lays out the board and tray, builds the zoom controller, drawing bitmaps and canvases, then
     * cuts or reloads the pieces. It needs a measured width and a set row count, and returns early
     * otherwise. Sizes are kept in board units, and viewScale turns them into pixels.
     */
    private void updateLayout() {
        //取出来是像素单位
        int pw = viewWidth;
        if (pw == 0)
            return;
        int rows2 = rows;
        if (rows2 == 0)
            return;

        // The board takes the top two thirds of the view, and the tray takes the rest.
        float bgUp = viewHeight * 2.0f / 3.0f;
        dragLimitY = touchLimitY = bgUp;

        //第一步 确定缩放倍数
        pieceSize = puzzleWidth / cols;
        // viewScale first fits the picture width to the view, then shrinks if the height would
        // pass the board line. For example width 1080 and picture width 800 give 1.35, a height of
        // 1000 would then be 1350 > 1200, so it becomes 1.2.
        viewScale = pw / puzzleWidth;

        if (viewScale > 1) {
            float s = viewScale * puzzleHeight;
            if (s > bgUp)
                s = bgUp;
            viewScale = s / puzzleHeight;
        } else {
            if (viewScale * puzzleHeight > bgUp) {
                viewScale = bgUp / puzzleHeight;
            }
        }

        bgWidth = pw;

        bgHeight = bgUp;

        tutorialView.setPuzzleBGHeight(bgUp);

        //第二步 确定拼块布局大小和位置
        boardLeft = (bgWidth - puzzleWidth * viewScale) / 2 / viewScale;
        // The margins centre the picture in the board area. In the example above boardLeft is
        // (1080 - 960) / 2 / 1.2 = 50 and boardTop is 0, giving a board of 900 by 1000.
        boardTop = (bgHeight - puzzleHeight * viewScale) / 2 / viewScale;
        boardWidth = puzzleWidth + boardLeft * 2;
        boardHeight = puzzleHeight + boardTop * 2;

        pieceAreaWidth = boardWidth;
        pieceAreaHeight = boardHeight;

        // Top of the tray content area in board units, 3% below the board plus the scale shift.
        // randomizeLayout lays its grid out from here.
        bottomY = boardHeight + ((viewHeight / viewScale) - boardHeight) * 0.03f + pieceSize * 0.5f * (zoomScale - 1);

        // The controller gets the board rectangle and the picture rectangle and then fits the
        // picture into the board.
        zoomController.setListener(new ZoomGestureListener());
        zoomController.setViewRect(new RectF(0, 0, boardWidth, boardHeight));
        zoomController.setImageRect(new RectF(0, 0, puzzleWidth, puzzleHeight));
        zoomController.fitToView();

        float sw = bgWidth;

        // scaleRange[0] is the zoom where the view spans 10 pieces and scaleRange[1] the zoom
        // where it spans 5, each raised to at least 1.5. For example width 1080, pieceSize 40 and
        // viewScale 1.35 give 2.0 and 4.0.
        float max = sw / (10 * pieceSize) / viewScale;
        float m2 = sw / (5 * pieceSize) / viewScale;

        if (!(max - 1 > 0.5)) {
            max = 1.5f;
        }

        if (!(m2 - 1 > 0.5)) {
            m2 = 1.5f;
        }
        scaleRange[0] = max;
        scaleRange[1] = m2;

        // The tray panel uses 27% of the space below the board for puzzles under 50 pieces and 25%
        // otherwise. zoomScale is derived from it. For example 500 units of space at 25% with
        // 40-unit pieces gives 125 / 40 = 3.125.
        if (totalPieces < 50) {
            bannerHeight = ((viewHeight / viewScale) - pieceAreaHeight) * (0.27f);
            panelHeight = ((viewHeight / viewScale) - pieceAreaHeight) * (0.27f);
        } else {
            bannerHeight = ((viewHeight / viewScale) - pieceAreaHeight) * (0.15f);
            panelHeight = ((viewHeight / viewScale) - pieceAreaHeight) * (0.25f);
        }
        zoomScale = panelHeight / pieceSize;

        boardSrcRect = new Rect();
        boardDestRect = new RectF();
        bottomSrcRect = new Rect();
        bottomDestRect = new RectF();

        boardSrcRect.set(0, 0, (int) boardWidth, (int) boardHeight);
        boardDestRect.set(0, 0, bgWidth, bgHeight);

        // The tray source rectangle runs from the board bottom to the view bottom in board units
        // and is drawn into the pixel rectangle below bgHeight.
        bottomSrcRect.set(0, (int) (boardHeight), (int) boardWidth, (int) (viewHeight / viewScale));
        bottomDestRect.set(0, bgHeight, bgWidth, viewHeight);

        viewRect = new RectF(0, 0, bgWidth, bgHeight);

        //第三步 生成位图
        outlineBitmap = Bitmap.createBitmap((int) puzzleWidth, (int) puzzleHeight, Bitmap.Config.ARGB_8888);
        // boardBitmap spans the board width and the full view height in board units. frameBitmap
        // is sized to the picture on screen.
        boardBitmap = Bitmap.createBitmap((int) boardWidth, (int) (viewHeight / viewScale), Bitmap.Config.ARGB_8888);
        frameBitmap = Bitmap.createBitmap((int) (puzzleWidth * viewScale), (int) (puzzleHeight * viewScale), Bitmap.Config.ARGB_8888);

        blockFrameBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pic_block_frame);

        boardCanvas = new Canvas(boardBitmap);
        frameCanvas = new Canvas(frameBitmap);

        // Without saved config a new config is made and the pieces are cut from scratch. Otherwise
        // zoom and pan are restored before the pieces are reloaded, so the restored view matches
        // the saved pieces.
        if (config == null) {
            config = new PuzzleConfigInfo();
            config.isNewVersion = true;
            baseScale = zoom;
            updateScaleAlpha();
            createPieces(imagePath);
        } else {
            baseScale = (zoom = config.getScaleSizeContent()) * viewScale;
            transX = config.getTranslateContentX();
            transY = config.getTranslateContentY();
            updateScaleAlpha();
            loadPieces(imagePath, config);
        }
        // Only a hint to the collector after several large bitmap allocations.
        System.gc();
    }

    /**
     * Resets pan and alpha, picks the view colours, and creates empty group collections. It is
     * called from onInitView together with initPaints.
     */
    @SuppressLint("UseSparseArrays")
    private void initColors() {
        transX = 0;
        transY = 0;
        viewAlpha = 255;
        bgColor = getColorForRes(R.color.app_game_black);
        paintColor = getColorForRes(R.color.app_game_black_blue);
        groupMap = new HashMap<>();
        groups = new ArrayList<>();
        historyList = new ArrayList<>();
    }

    /**
     * Rebuilds groups from each piece's groupId when a saved config has pieces but no group list.
     * z starts in row-major order (row * cols + col + 1), and groupMap ends up with one entry per
     * groupId.
     */
    private void buildGroups() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                PuzzleSubInfo p = pieces[i][j];
                PuzzleGroupInfo pGroup = findGroupById(p.groupId);
                if (pGroup == null) {
                    pGroup = new PuzzleGroupInfo();
                    pGroup.setZ_index(cols * i + j + 1);
                    pGroup.groupId = p.groupId;
                    pGroup.angleRandom = getAngleRandom();
                    pGroup.isOut = false;
                }
                pGroup.add(p);
                // groups receives the group once for each of its pieces, while groupMap keys by
                // id.
                groups.add(pGroup);
            }
        }
        for (PuzzleGroupInfo pg : groups) {
            groupMap.put(pg.groupId, pg);
        }
    }

    /**
     * Creates the shared bgPaint, the draw filter, the scratch rectangles and animQueue.
     */
    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#cfcfcf"));
        bgPaint.setStyle(Paint.Style.FILL);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        tempDestRect = new RectF();
        tempSrcRect = new Rect();
        tempDestRect = new RectF();
        tempDrawRect = new RectF();
        animQueue = new ArrayList<>();
    }

    /**
     * Cuts a new puzzle. Edge types are decided on the calling thread row by row, because
     * createPieceInfo reads neighbours, and each piece's bitmap is then cut on the pool.
     */
    private void createPieces(String imagePath) {
        pieceUtil = new PuzzleSubUtil(imagePath, rows, cols);
        pieces = new PuzzleSubInfo[rows][cols];
        pieceUtil.initPuzzleLineBmp(outlineBitmap);
        int loadCount = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                PuzzleSubInfo p2 = createPieceInfo(pieces, i, j, rows, cols, pieceSize);
                pieces[i][j] = p2;
                // Each task adds its own one-piece group when it finishes, so groups fills in
                // completion order.
                loadExecutor.execute(new PieceCreateThread(i, j, p2));
                //等待加载线程，限制排队的任务数
                while (loadCount > loadedCount + threadCount + 3) {
                    // Submission pauses while more than threadCount + 3 tasks are ahead of the
                    // finished count. For example 2 threads with 10 done allow up to 16 submitted.
                    Tools.sleep(20);
                }
                loadCount++;
            }
        }
    }

    /**
     * Restores a saved game: pieces, groups, history and display flags come from config, missing
     * groups are rebuilt, and every piece bitmap is re-cut on the pool. Without saved pieces it
     * falls back to createPieces.
     */
    @SuppressLint("UseSparseArrays")
    private void loadPieces(String imagePath, PuzzleConfigInfo config) {
        pieceUtil = new PuzzleSubUtil(imagePath, rows, cols);
        // The restored pieces keep their edges, positions and groupIds, and only their bitmaps are
        // rebuilt later.
        pieces = config.getPuzzleSubInfos();

        pieceUtil.initPuzzleLineBmp(outlineBitmap);

        historyList = config.getPuzzleGroupHistoryList();
        groups = config.getPuzzleGroupInfoList();
        groupMap = config.getPuzzleGroupInfoMap();
        showEdge = config.isShowEdge();
        //显示配置
        showPuzzleBG = config.isShowPuzzleBG();
        showLineBG = config.isShowLineBG();
        config.getGameType();
        gameType = 0;

        if (pieces != null) {
            // Old configs may have pieces but no group list, so the groups are rebuilt from the
            // pieces' groupIds.
            if (groups == null) {
                groups = new ArrayList<>();
                groupMap = new HashMap<>();
                buildGroups();
            }

            int loadCount = 0;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    // The same throttle as in createPieces limits how many load tasks are queued
                    // ahead of completion.
                    loadExecutor.execute(new PieceLoadThread(i, j));
                    //等待加载线程，限制排队的任务数
                    while (loadCount > loadedCount + threadCount + 3) {
                        Tools.sleep(20);
                    }
                    loadCount++;
                }
            }
        } else {
            createPieces(imagePath);
        }
    }

    private void initThreadPool() {
        // Pool size from the maximum heap in MB: 512 or more gives 4 threads, over 400 gives 3,
        // 256 or more gives 2, and anything less gives 1. For example 384 MB gives 2.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        if (maxMemory >= 512) {
            threadCount = 4;
        } else if (maxMemory > 400) {
            threadCount = 3;
        } else if (maxMemory >= 256) {
            threadCount = 2;
        } else {
            threadCount = 1;
        }
        loadExecutor = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * Builds a screen-wide copy of the picture with the puzzle's aspect ratio. It returns null,
     * and keeps the old bitmap, when a usable one already exists.
     */
    private Bitmap createBackgroundBitmap() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            return null;
        }
        backgroundBitmap = Bitmap.createBitmap(DeviceUtil.getScreenWidth(), (int) (DeviceUtil.getScreenWidth() * puzzleHeight / puzzleWidth), Bitmap.Config.ARGB_8888);
        Bitmap bitmap = ImageUtil.getBitmap(imagePath);
        // The picture is first scaled to puzzle size, then stretched into the screen-wide bitmap.
        // Both intermediates are recycled afterwards.
        Bitmap bitmap1 = ImageUtil.matrixBitmap(bitmap, puzzleWidth, puzzleHeight);
        Canvas canvas = new Canvas(backgroundBitmap);
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            canvas.drawBitmap(bitmap1, new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight()), new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), null);
        }
        ImageUtil.recycled(bitmap1);
        ImageUtil.recycled(bitmap);
        return backgroundBitmap;
    }

    /**
     * Handler for message 1: runs a tray refresh and resets the subView with the current groups
     * and board transform.
     */
    private void refreshView() {
        scheduleRefresh();
        if (subView != null) {
            subView.resetAll(groups, zoom, zoomScale, new PointF(-transX, -transY));
        }
    }

    /**
     * Completes a new cut on the pool thread that finished the last piece, while holding the view
     * lock. It shuffles and lays out the groups, draws the preview and board, passes the layout to
     * subView, resets zoom and pan, shuts down the pool and saves.
     */
    private void finishGame() {
        destroyed = true;
        if (pieceUtil != null) {
            pieceUtil.destroy();
            pieceUtil = null;
        }
        //打乱顺序
        Collections.shuffle(groups);

        // The config keeps references to the live lists, so the positions set by randomizeLayout
        // below also end up in it.
        config.setPuzzleGroupInfoList(groups);
        config.setPuzzleGroupInfoMap(groupMap);
        config.setPuzzleSubInfos(pieces);
        // 保存当前的缩放等级和平移位置到配置
        config.setScaleSizeContent(zoom);
        config.setTranslateContentX(transX);
        config.setTranslateContentY(transY);

        randomizeLayout();

        // Sorting by z after the shuffle only reorders groups with different z, and equal ones
        // keep their shuffled order.
        Collections.sort(groups, new ZIndexComparator());

        drawPreview();

        refreshAndAnimate();
        postInvalidate();

        subView.setLayoutParams(boardHeight, viewScale, zoom, zoomScale, new PointF(transX, transY), groups);

        // Code 1 reaches onHandleMessage, which runs refreshView.
        sendMessage(1, null);
        // Called from a pool thread, so restoreSnapshot takes its off-main branch and writes pan
        // and zoom directly.
        restoreSnapshot();
        loadExecutor.shutdown();
        saveDelayed();

        if (loadingListener != null) {
            loadingListener.onFinish();
        }
    }

    // 在组加载完成后调用
    private void finishLoading() {
        // Completes reloading a saved game on the last pool thread. It matches finishGame except
        // that tray groups are scattered at random instead of laid out in a grid, and nothing is
        // saved here.
        destroyed = true;

        if (pieceUtil != null) {
            pieceUtil.destroy();
            pieceUtil = null;
        }

        scatterGroups();
        drawPreview();

        refreshAndAnimate();
        postInvalidate();

        subView.setLayoutParams(boardHeight, viewScale, zoom, zoomScale, new PointF(transX, transY), groups);

        sendMessage(1, null);
        restoreSnapshot();
        loadExecutor.shutdown();

        if (loadingListener != null) {
            loadingListener.onFinish();
        }
    }

    /**
     * Picks a tray cell for an incoming group. The tray is split into 2 rows by 5 columns, queued
     * groups are counted per cell by their target, and the emptiest and least used cell is chosen.
     * The returned rectangle is inset so groups do not sit on cell edges.
     */
    private RectF findPlacementRect(PuzzleGroupInfo group) {
        float groupHeight = group.getGroupSize().height;
        float groupWidth = group.getGroupSize().width;

        float d = groupHeight * 0.5f * (zoomScale - 1);
        float ms = groupWidth * 0.5f * (zoomScale - 1);
        float maxX = (viewWidth / viewScale) + ms - groupWidth * (zoomScale);
        int min_x = (int) ms;
        // min_y and max_y match the tray bounds of animateJitter, truncated to whole units for the
        // cell arithmetic.
        int min_y = (int) (((viewHeight / viewScale) - boardHeight) * 0.03f + boardHeight + d);
        int max_y = (int) (d + boardHeight + ((viewHeight / viewScale) - boardHeight) - groupHeight * (zoomScale));

        // For example maxX 1000 with min_x 10 gives cells 198 wide, and max_y 1400 with min_y 1020
        // gives rows 190 high.
        int width = ((int) maxX - min_x) / 5;
        int height = (max_y - min_y) / 2;

        bucketCounts.clear();
        for (int i = 0; i < 10; i++) {
            bucketCounts.put(i, 0);
        }
        //统计底部区域中各分区已有的拼块数，跳过正在飞出的拼块
        for (PuzzleGroupInfo p : animQueue) {
            // Groups below max_y are on their way out of the tray and are not counted.
            if (p.posY > max_y)
                continue;
            PointF targetPos = targetPositions.get(p.groupId);
            if (targetPos == null) {
                targetPos = new PointF(p.posX, p.posY);
            }
            // A target at (500, 1250) with the sizes above gives row 230 / 190 = 1 and column 490
            // / 198 = 2, so cell 7. Negative values clamp to 0 and overflow clamps to the last row
            // or column.
            int bl = (int) ((targetPos.y - min_y) / height);
            int bu = (int) ((targetPos.x - min_x) / width);
            int bv = (bl < 0) ? 0 : bl;
            int bw = (bu < 0) ? 0 : bu;
            int bi = (bv >= 2) ? 1 : bv;
            int bk = (bw >= 5) ? 4 : bw;
            int bxy = (bi * 5) + bk;
            int count = bucketCounts.get(bxy);
            bucketCounts.put(bxy, count + 1);
        }

        // Cell 2 (top row, middle) is taken while it is empty and unused in this pass. Otherwise
        // the scan decides, and the random pick survives only when no cell passes the test.
        int randomBucket = (int) (Math.random() * 10);
        int targetBucket = 2;
        if (bucketHistory.get(2) != 0 || bucketCounts.get(2) != 0) {
            targetBucket = randomBucket;
            int s = 0;
            int h = 0;
            // Cell 0 seeds the minimum. A later cell replaces the choice when it holds no more
            // groups and its history is lower or zero, so unused cells win ties.
            for (int i = 0; i < 10; i++) {
                int bucketCount = bucketCounts.get(i);
                if (i == 0) {
                    h = bucketHistory.get(0);
                    s = bucketCount;
                }
                //选取拼块最少且使用次数最少的分区
                if (bucketCount <= s) {
                    int historyCount = bucketHistory.get(i);
                    if (historyCount < h || historyCount == 0) {
                        s = bucketCount;
                        targetBucket = i;
                        h = historyCount;
                    }
                }
            }
        }

        // The chosen cell is counted in the history right away, so the next call in the same pass
        // spreads to another cell.
        bucketHistory.put(targetBucket, bucketHistory.get(targetBucket) + 1);

        // The cell is inset by 20% on both sides. Top-row targets use the upper 80% of their band,
        // and bottom-row targets use the lower half.
        int row = targetBucket / 5, col = targetBucket % 5;
        if (row == 0) {
            return new RectF(col * width + min_x + width * 0.2f, row * height + min_y,
                    (col + 1) * width + min_x - width * 0.2f, (row + 1) * height + min_y - height * 0.2f);
        }
        return new RectF(col * width + min_x + width * 0.2f, row * height + min_y + height * 0.5f,
                (col + 1) * width + min_x - width * 0.2f, (row + 1) * height + min_y);
    }

    /**
     * Game type 1 layout: visible tray groups are placed on a fixed grid below bottomY. Each band
     * and step has a 10% gap, and the tile size fills the rest.
     */
    private void randomizeLayout() {
        float contentHeight = (viewHeight / viewScale) - bottomY;
        float regionHeight = contentHeight * 0.1f;
        // For example a content height of 400 with 2 bands gives 40-unit gaps and 140-unit tiles.
        // Index 1 lands at (40, boardHeight + 220) and index 2 at (220, boardHeight + 40).
        float tileHeight = contentHeight * ((1f - (gridColumns + 1) * 0.1f) / gridColumns);
        if (groups != null) {
            int index = 0;
            for (PuzzleGroupInfo groupInfo : groups) {
                if (groupInfo == null || groupInfo.isOut || groupInfo.isMove || groupInfo.values().get(0).isHide)
                    continue;
                // The modulo picks the vertical band and the division picks the horizontal step,
                // so groups fill two rows downward before moving right.
                int columnIndex = (int) (index % gridColumns);
                int rowIndex = (int) (index / gridColumns);
                float originX = regionHeight * (rowIndex + 1) + tileHeight * rowIndex;
                float originY = boardHeight + regionHeight * (columnIndex + 1) + tileHeight * columnIndex;
                groupInfo.randomPosX = originX;
                groupInfo.randomPosY = originY;
                groupInfo.setPos(originX, originY);
                index++;
            }
        }
    }

    /**
     * 在底部区域随机分布拼块
     */
    private void scatterGroups() {
        // Puts every tray group at a random point inside the tray bounds. The first 20 are shown
        // and queued for animation and the rest are hidden. Groups out on the board are shown
        // without animation.
        for (PuzzleGroupInfo group : groups) {
            if (!group.isOut) {
                //底部区域的最小和最大值
                float groupHeight = group.getGroupSize().height;
                float groupWidth = group.getGroupSize().width;
                float d = groupHeight * 0.5f * (zoomScale - 1);
                float min_x = (groupWidth * 0.5f * (zoomScale - 1));
                float min_y = ((viewHeight / viewScale) - boardHeight) * 0.03f + boardHeight + d;
                float max_y = d + boardHeight + ((viewHeight / viewScale) - boardHeight) - groupHeight * (zoomScale);
                float maxX = (viewWidth / viewScale) + min_x - groupWidth * (zoomScale);
                // The random point is spread evenly between the clamped bounds, which are the same
                // ones used by animateJitter and onTouchRelease.
                float randomX = (float) (min_x + Math.random() * (maxX - min_x));

                float randomY = (float) (min_y + Math.random() * (max_y - min_y));
                group.randomPosX = randomX;
                group.randomPosY = randomY;
                group.setPos(randomX, randomY);
                group.isMove = false;
                group.isAnimRun = false;

                if (animQueue.size() < 20) {
                    group.isAnim = true;
                    group.isHide = false;
                    animQueue.add(group);
                } else {
                    //不在动画中展示
                    group.isAnim = false;
                    group.isHide = true;
                }
            } else {
                group.isAnim = false;
                group.isHide = false;
            }
        }
        subView.requestRedraw();
    }

    /**
     * Debounced save. A call within 1000 ms of the last recorded time returns unless runnow is
     * set, and the very first call only starts the clock. Forced saves run on a new thread, and
     * others are queued on singleExecutor.
     */
    public void saveDebounced(boolean runnow) {
        if (lastSaveTime == 0) {
            lastSaveTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - lastSaveTime < 1000 && !runnow) return;

        lastSaveTime = System.currentTimeMillis();
        if (runnow) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveConfig();
                }
            }).start();
        } else
            singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveConfig();
                }
            });
    }

    /**
     * The edge button stays visible while any tray group has a piece with a straight side. When
     * none is left it is hidden and edge mode is turned off.
     */
    public void updateEdgeVisibility() {
        if (edgeView == null)
            return;
        for (PuzzleGroupInfo info : groups) {
            if (info.isFixed)
                continue;
            if (info.isOut)
                continue;
            boolean show = false;
            for (PuzzleSubInfo p : info.values()) {
                // 0 is EDGE_NONE, the straight side.
                if (p.attBottom == 0 || p.attLeft == 0 || p.attRight == 0 || p.attTop == 0) {
                    show = true;
                    break;
                }
            }
            if (show) {
                edgeView.setVisibility(VISIBLE);
                return;
            }
        }
        edgeView.setVisibility(GONE);
        if (showEdge) {
            toggleEdge();
        }
    }

    /**
     * The shuffle button is visible while any single loose piece lies out on the board, which
     * resetGroups can send back to the tray.
     */
    public void updateRandomView() {
        if (randomView == null)
            return;
        for (PuzzleGroupInfo info : groups) {
            if (info.isOut && !info.isFixed && info.values().size() == 1) {
                randomView.setVisibility(VISIBLE);
                return;
            }
        }
        randomView.setVisibility(INVISIBLE);
    }

    /**
     * The recovery button hides once pan is within 5 units and zoom within 0.9 to 1.1 of the
     * default view.
     */
    public void updateRecoveryView() {
        if (recoveryView == null)
            return;
        if (Math.abs(transX) <= 5 && Math.abs(transY) <= 5 && zoom > 0.9f && zoom < 1.1f) {
            recoveryView.setVisibility(INVISIBLE);
            return;
        }
        recoveryView.setVisibility(VISIBLE);
    }

    public void saveDelayed() {
        saveDebounced(false);
    }

    /**
     * The background bitmap is rebuilt before turning the flag on, then the preview is redrawn and
     * a save is queued.
     */
    public void toggleBackground() {
        if (!showPuzzleBG)
            createBackgroundBitmap();

        showPuzzleBG = !showPuzzleBG;
        drawPreview();
        saveDelayed();
        postInvalidate();
    }

    /**
     * Flips edge mode and recomputes which tray groups show. The tray animations start only on the
     * main thread.
     */
    public void toggleEdge() {
        //切换边框模式
        showEdge = !showEdge;
        refreshBoard(false, true);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            scheduleRefresh();
        }
    }

    /**
     * Flips the outline flag, queues a save and redraws the preview.
     */
    public void toggleLine() {
        showLineBG = !showLineBG;
        saveDelayed();
        drawPreview();
        postInvalidate();
    }

    /**
     * The background bitmap is rebuilt before turning the map on, then a save is queued and a
     * redraw requested.
     */
    public void togglePuzzleMap() {
        if (!showPuzzleMap)
            createBackgroundBitmap();

        showPuzzleMap = !showPuzzleMap;
        saveDelayed();
        postInvalidate();
    }

    /**
     * Flips help mode and re-tints the outline. On entering help mode, when the tray is empty or
     * the first-tip tutorial applies, it pans to the first loose cell. The tray is hidden and the
     * tutorial step is set according to the mode, and the tip cell is cleared.
     */
    public void toggleHelp() {
        helpMode = !helpMode;
        tipView.setSelected(helpMode);
        if (helpMode) {
            tipMode = false;
            outlineBitmap = ImageUtil.tintBitmap(outlineBitmap, Color.parseColor("#00C1BF"));
        } else {
            outlineBitmap = ImageUtil.tintBitmap(outlineBitmap, Color.parseColor("#83C938"));
        }
        if ((animQueue.size() == 0 || GameConfig.isFirstTip()) && helpMode) {
            PuzzleSubInfo kz;
            PuzzleGroupInfo gp;

            // Cells are scanned row by row, and the first one whose group is loose becomes the pan
            // target.
            loop:
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    kz = pieces[i][j];
                    int groupId = kz.groupId;
                    gp = groupMap.get(groupId);
                    if (gp == null)
                        continue;
                    //判断是否固定
                    if (gp.isFixed) {
                        continue;
                    }
                    // The pan centres that cell in the visible board window at the current zoom,
                    // and the controller is updated in pixels so its state matches.
                    float[] doc = getPieceTopLeft(i, j);
                    //将视图移到第一个未固定的拼块
                    transX = -(boardWidth / 2 / zoom - (doc[0] + kz.puzzleSize / 2));
                    transY = -(boardHeight / 2 / zoom - (doc[1] + kz.puzzleSize / 2));

                    zoomController.setTransform(-transX * zoom * viewScale + boardLeft, -transY * zoom * viewScale + boardTop, zoom);
                    break loop;
                }
            }
        }
        // In help mode the tray groups are hidden and unanimated, so taps on the board are not
        // blocked by the tray.
        if (helpMode) {
            for (PuzzleGroupInfo p : animQueue) {
                p.isHide = true;
                p.isAnim = false;
            }
            refreshAnimations(false);
            if (GameConfig.isFirstTip()) {
                if (tutorialView != null) {
                    tutorialView.skipStep(3);
                    tutorialView.offsetX = viewWidth / 2f;
                    tutorialView.offsetY = bgHeight / 2f;
                    tutorialView.showStep(2);
                }
            }
        } else if (GameConfig.isFirstTip() && tipMode) {
            // After a hint tap the tutorial points at the tray centre, where the hinted group
            // lands.
            if (tutorialView != null) {
                tutorialView.offsetX = bgWidth / 2f;
                tutorialView.offsetY = bgHeight + (viewHeight - bgHeight) / 2f;
                tutorialView.skipStep(2);
            }
        } else {
            tutorialView.hideStep(2, false);
        }
        invalidate();

        // The tip cell is cleared on every toggle, so a leftover hint never matches a later fix.
        tipCol = -1;
        tipRow = -1;
        if (!helpMode && !tipMode) {
            resetTutorial();
        }
    }

    /** Waits for a save that is writing the board, and keeps later saves from writing it emptied. */
    public synchronized void releaseResources() {
        // config is cleared first, so saveConfig returns at once from then on.
        config = null;
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        boardCanvas = null;
        if (boardBitmap != null && !boardBitmap.isRecycled()) {
            boardBitmap.recycle();
            boardBitmap = null;
        }
        if (outlineBitmap != null && !outlineBitmap.isRecycled()) {
            outlineBitmap.recycle();
            outlineBitmap = null;
        }
        frameCanvas = null;
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (blockFrameBitmap != null && !blockFrameBitmap.isRecycled()) {
            blockFrameBitmap.recycle();
            blockFrameBitmap = null;
        }

        // Every piece bitmap is recycled, so the view cannot draw pieces after this. It runs 5
        // seconds after the finish animation through WHAT_FINISL_AD.
        groupMap.clear();

        if (groups != null)
            for (PuzzleGroupInfo group : groups) {
                for (PuzzleSubInfo p : group.values()) {
                    Bitmap b = p.getBitmap();
                    if (b != null && !b.isRecycled())
                        b.recycle();
                }
            }
        if (groups != null)
            groups.clear();
        if (historyList != null)
            historyList.clear();
        // subView releases its own resources last.
        if (subView != null)
            subView.release();
    }

    /**
     * Ends the game: it tells the listener, fades the subView from full to transparent over 550
     * ms, prepares the finish view at the start, and gives it the fix history at the end. 5
     * seconds later it posts the message that releases resources.
     */
    public void showFinish() {
        finished = true;
        if (puzzleListener != null) {
            puzzleListener.onPuzzleChanged();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
        valueAnimator.setDuration(550);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                viewAlpha = (int) valueAnimator.getAnimatedValue();
                if (subView != null) {
                    subView.setAlpha(viewAlpha / 255f);
                    invalidate();
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (finishView != null) {
                    finishView.prepare();
                    finishView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (finishView != null) {
                    finishView.setPlayData(historyList, puzzleWidth * viewScale, puzzleHeight * viewScale, boardLeft, boardTop, viewScale, totalPieces);
                    // A plain thread waits 5 seconds and then posts WHAT_FINISL_AD, which leads to
                    // releaseResources.
                    new Thread() {
                        @Override
                        public void run() {
                            Tools.sleep(5000);
                            sendMessage(WHAT_FINISL_AD, null);
                        }
                    }.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) { }
            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        valueAnimator.start();
    }

    /**
     * Pieces in fixed groups divided by totalPieces. For example fixed groups of 10, 5 and 1
     * pieces out of 100 give 0.16.
     */
    public float getProgress() {
        float p = 0;
        if (groups != null) {
            PuzzleGroupInfo puzzleGroupInfo;
            for (int i = 0; i < groups.size(); i++) {
                puzzleGroupInfo = groups.get(i);
                if (puzzleGroupInfo.isFixed) {
                    p += puzzleGroupInfo.values().size();
                }
            }
        }
        return p / totalPieces;
    }

    /**
     * Snapshot at picture size: the faint frame is stretched over the whole bitmap, then the
     * picture part of boardBitmap, with the fixed pieces, is drawn on top.
     */
    public Bitmap getTempBitmap() {
        if (groups == null || puzzleWidth == 0 || puzzleHeight == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) puzzleWidth, (int) puzzleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect srcRect = new Rect((int) boardLeft, (int) boardTop, (int) (boardWidth - boardLeft), (int) (boardHeight - boardTop));
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect2 = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        canvas.drawBitmap(frameBitmap, rect2, rect, null);
        canvas.drawBitmap(boardBitmap, srcRect, rect, null);
        return bitmap;
    }

    /**
     * Draws the board at the current pan and zoom, clipped to the board area. The frame and
     * outline come first, then boardBitmap with the fixed pieces at viewAlpha.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        // Nothing is drawn past the background colour until setupPuzzle and updateLayout have run.
        if (puzzleWidth == 0 || boardDestRect == null || boardBitmap == null) return;

        canvas.setDrawFilter(drawFilter);
        canvas.clipRect(viewRect);

        float x = scaledX(transX);
        float y = scaledY(transY);

        // The destination starts at -trans * zoom * viewScale and is scaled by zoom, so
        // boardBitmap moves and grows with the pan and pinch.
        boardDestRect.set(x, y, bgWidth * zoom + x, bgHeight * zoom + y);

        drawBoard(canvas);

        bgPaint.setAlpha(viewAlpha);
        canvas.drawBitmap(boardBitmap, boardSrcRect, boardDestRect, bgPaint);
        bgPaint.setAlpha(255);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onHandleMessage(Message msg, int what, Object data) {
        switch (what) {
            case 1:
                refreshView();
                break;
            case WHAT_FINISH:
                showFinish();
                break;
            case WHAT_FINISL_AD:
                releaseResources();
                break;
        }
    }

    /**
     * Sets colours, collections, paints and animQueue. Everything that depends on the picture
     * waits for setupPuzzle.
     */
    @Override
    protected void onInitView(Context context, AttributeSet attrs, int defStyleAttr) {
        initColors();
        initPaints();
    }

    /**
     * One finger always goes to group dragging first, and only when no group was grabbed in the
     * board area does it also reach pan, zoom and tap. Two fingers end any drag and pinch the
     * board. Three or more fingers end the drag only.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getX();
        float y = event.getY();
        // After showFinish every touch is refused.
        if (finished) {
            return false;
        }
        if (event.getPointerCount() == 1) {
            //单指触摸
            handleGroupTouch(event);
            if (y < bgHeight && pressedGroup == null) {
                zoomController.onTouchEvent(event);
                handleSimpleTouch(event);
            }
        } else if (event.getPointerCount() == 2) {
            //双指触摸
            if (pressedGroup != null) {
                // A second finger releases the held group from the move layer. onTouchRelease then
                // only recomputes its z, because touchMoving is off.
                subView.endMove();
                touchMoving = false;
            }
            touchActive = false;
            if (y < bgHeight && pressedGroup == null) {
                zoomController.onTouchEvent(event);
            }
        } else {
            //不支持三指及以上
            if (pressedGroup != null) {
                subView.endMove();
                touchMoving = false;
            }
            touchActive = false;
        }
        // Every event is consumed, so gestures stay with this view.
        return true;
    }

    /**
     * Starts a game: reads the picture size, loads the saved config or the default one, caps the
     * piece size for new-style configs, then creates the zoom controller, background, pool and
     * layout. setPuzzleCode, setNoviceView and setPuzzleSubNewView must be called first.
     */
    public void setupPuzzle(String path, int rows, int cols, String defaultConfigJson) {
        Paper.init(getContext());
        BitmapConfig info = ImageUtil.getBitmapConfig(path);
        this.rows = rows;
        this.cols = cols;
        //拼图图片路径
        this.imagePath = path;
        //默认配置信息
        this.defaultConfigJson = defaultConfigJson;
        //总块数
        this.totalPieces = rows * cols;
        //拼图宽高
        this.puzzleWidth = info.getWidth();
        this.puzzleHeight = info.getHeight();
        //获取上次游戏配置
        byte[] data1 = GameConfigDao.findByCode(puzzleCode).getConfigData();
        if (data1 != null) {
            //解码重建配置信息
            config = (PuzzleConfigInfo) ValueTools.getObject(data1);
        }
        if (config == null) {
            // The default config is decoded and stored at once, so the next start finds it as the
            // saved one.
            config = (PuzzleConfigInfo) ValueTools.getObject(defaultConfigJson);
            if (config != null) {
                GameConfigDao.updateConfigData(puzzleCode, ValueTools.toBytes(config));
            }
        }

        if (config == null || config.isNewVersion) {
            // Pieces are capped at a fifth of the screen width. For example 2000 px over 5 columns
            // gives 400, which on a 1080 px screen becomes 216, so the puzzle width becomes 1080.
            float c = puzzleWidth / cols;
            if (c > DeviceUtil.getScreenWidth() / 5f) {
                c = DeviceUtil.getScreenWidth() / 5f;
            }
            puzzleWidth = cols * c;
            puzzleHeight = rows * c;
        }
        zoomController = new PuzzleZoomController(getContext());
        //生成背景图
        backgroundBitmap = createBackgroundBitmap();
        initThreadPool();

        destroyed = false;
        // updateLayout starts the piece building, so everything it reads must be set before this
        // call.
        updateLayout();
    }

    public void setFinishView(FinishView finishView) {
        this.finishView = finishView;
    }

    public void setIv_edge(View iv_edge) {
        this.edgeView = iv_edge;
    }

    public void setIv_tip(ImageTipView iv_tip) {
        this.tipView = iv_tip;
    }

    public void setNoviceView(NoviceTutorialView tutorialView) {
        this.tutorialView = tutorialView;
    }

    public void setOnLoadingProgress(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setOnPuzzleListener(PuzzleListener listener) {
        this.puzzleListener = listener;
    }

    public void setPuzzleCode(String puzzleCode) {
        this.puzzleCode = puzzleCode;
    }

    public void setRandom(View randomView) {
        this.randomView = randomView;
    }

    public void setRecovery(View recoveryView) {
        this.recoveryView = recoveryView;
    }

    /**
     * Type 0 scatters tray groups at random and type 1 places them on a grid. Both reset the
     * subView's tray scale and progress. Any other value is only stored.
     */
    public void setGameType(int gameType2) {
        gameType = gameType2;
        if (gameType2 == 0) {
            scatterGroups();
            gameTypeOffset = 0;
            subView.setScaleDisOut(zoomScale);
            subView.setProgress(gameTypeOffset);
        } else if (gameType2 == 1) {
            randomizeLayout();
            gameTypeOffset = 0;
            subView.setScaleDisOut(zoomScale);
            subView.setProgress(gameTypeOffset);
        }
    }

    public int getGameType() {
        return gameType;
    }

    public float getPuzzleBGHeight() {
        return bgHeight;
    }

    public float getPuzzleBGWidth() {
        return bgWidth;
    }

    public boolean isShowEdge() {
        return showEdge;
    }

    public boolean isShowPuzzleMap() {
        return showPuzzleMap;
    }

    public void setPuzzleSubNewView(PuzzleSubNewView puzzleSubNewView) {
        this.subView = puzzleSubNewView;
    }

    /**
     * Returns to the fitted view unless a help or hint view is showing. On the main thread this
     * goes through the controller and hides the recovery button. Loader threads write the fields
     * directly.
     */
    public void restoreSnapshot() {
        if (helpMode || tipMode) return;
        if (Tools.isMainThread()) {
            zoomController.resetZoom();
            recoveryView.setVisibility(INVISIBLE);
        } else {
            transX = 0;
            transY = 0;
            zoom = 1;
            bgAlpha = 255;
            lineAlpha = 0;
        }
    }

    public void resetGroups() {
        for (PuzzleGroupInfo group : groups) {
            // Only single loose pieces out on the board return to the tray. Merged groups stay
            // out.
            if (group.isOut && group.values().size() == 1 && !group.isFixed) {
                group.isOut = false;

                float groupHeight = group.getGroupSize().height;
                float groupWidth = group.getGroupSize().width;

                float d = groupHeight * 0.5f * (zoomScale - 1);
                float min_x = (groupWidth * 0.5f * (zoomScale - 1));
                float min_y = ((viewHeight / viewScale) - boardHeight) * 0.03f + boardHeight + d;
                float max_y = d + boardHeight + ((viewHeight / viewScale) - boardHeight) - groupHeight * (zoomScale);
                float maxX = (viewWidth / viewScale) + min_x - groupWidth * (zoomScale);
                float randomX = (float) (min_x + Math.random() * (maxX - min_x));

                float randomY = (float) (min_y + Math.random() * (max_y - min_y));
                group.randomPosX = randomX;
                group.randomPosY = randomY;
                group.setPos(randomX, randomY);
                // Returned pieces start hidden, and the visibility pass below shows those whose
                // home cells are in view.
                group.isHide = true;
            }
        }
        refreshBoard(false, true);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            scheduleRefresh();
        }
        subView.resetAll(groups, zoom, zoomScale, new PointF(-transX, -transY));
        postInvalidate();
        randomView.setVisibility(INVISIBLE);
    }

    private void refreshAndAnimate() {
        refreshBoard(true, true);
    }

    /**
     * The second argument lands in refreshAll, and runUpdate is passed as true, so every call here
     * recomputes tray visibility.
     */
    private void refreshBoard(boolean fixedTop, boolean runUpdate) {
        invalidateBoard(fixedTop, runUpdate, true, null);
    }

    private void scheduleRefresh() {
        refreshAnimations(true);
    }

    //角度随机
    private float getAngleRandom() {
        // A random angle in [-5, 5).
        return (float) (-5 + (Math.random() * 5) * 2);
    }

    // 平移量换算为屏幕坐标偏移
    private float scaledX(float x) {
        // Pan in board units to a screen offset in pixels. For example transX 100, zoom 2 and
        // viewScale 1.5 give -300.
        return -x * (zoom * viewScale);
    }

    private float scaledY(float y) {
        return -y * (zoom * viewScale);
    }

    /**
     * Pool task for a new cut. Although it extends Thread, the executor only calls run. It cuts
     * one piece, wraps it in its own group, and the task that brings the count to totalPieces
     * finishes the game.
     */
    private class PieceCreateThread extends Thread {
        private int row;
        private int col;
        PuzzleSubInfo piece;

        PieceCreateThread(int row, int col, PuzzleSubInfo piece) {
            setName("CreateRunnable" + row + "," + col);
            this.row = row;
            this.col = col;
            this.piece = piece;
        }

        @Override
        public void run() {
            pieceUtil.createPuzzle(piece);
            //生成拼块轮廓
            pieceUtil.createPuzzleLineBmp(piece);
            // Piece positions from the cutter are relative to the picture, so the board margins
            // are added.
            piece.setPos(piece.posX + boardLeft, piece.posY + boardTop);
            // The id and the starting z both come from the row-major index, so group ids are
            // unique and the first z is 1.
            piece.groupId = row * cols + col;
            PuzzleGroupInfo pgi = new PuzzleGroupInfo();
            pgi.setZ_index(row * cols + col + 1);
            pgi.add(piece);
            pgi.groupId = piece.groupId;
            pgi.angleRandom = getAngleRandom();
            pgi.isOut = false;

            // 更新加载进度
            float progress = (float) loadedCount / totalPieces;
            // Progress is reported before this piece is counted, from a pool thread, so listeners
            // must not touch views directly.
            if (loadingListener != null) {
                loadingListener.onProgress(progress);
            }

            // Several pool threads run at once, so the group writes, the count increase and the
            // completion check happen under the view's lock, and finishGame runs only once.
            // destroyed is set inside it.
            synchronized (PuzzleViewNew.this) {
                groupMap.put(piece.groupId, pgi);
                groups.add(pgi);
                loadedCount++;
                // 检查是否加载完成
                if (loadedCount >= totalPieces && !destroyed) {
                    synchronized (this) {
                        finishGame();
                    }
                }
            }
        }
    }

    /**
     * Pool task for a restored game: it re-cuts one saved piece's bitmap and outline at the
     * current pieceSize. The task that completes the count calls finishLoading under the view
     * lock.
     */
    private class PieceLoadThread extends Thread {
        int row;
        int col;

        PieceLoadThread(int row, int col) {
            row = row;
            this.row = row;
            this.col = col;
            setName("LoadRunnable" + row + "," + col);
        }

        @Override
        public void run() {
            PuzzleSubInfo piece = pieces[row][col];
            // Sizes are reset to the current layout, because the saved values may come from
            // another screen.
            piece.basePuzzleSize = pieceSize;
            piece.puzzleSize = pieceSize;

            piece.setBitmap(pieceUtil.createPuzzleBmp(piece));
            //生成拼块轮廓图
            pieceUtil.createPuzzleLineBmp(piece);

            // 更新加载进度
            float progress = (float) loadedCount / totalPieces;
            if (loadingListener != null) {
                loadingListener.onProgress(progress);
            }

            synchronized (PuzzleViewNew.this) {
                loadedCount++;

                // 检查是否加载完成
                if (loadedCount >= totalPieces && !destroyed) {
                    finishLoading();
                }
            }
        }
    }

    /**
     * Relays the zoom controller's gestures: large pinches and pans skip tutorial steps, scale
     * changes update pan and zoom, and the end of a gesture refreshes board, tray and recovery
     * button.
     */
    private class ZoomGestureListener extends GestureScaleListener {
        @Override
        public void onScaleChange(float offsetX, float offsetY, float trend, float focusX, float focusY, float score) {
            super.onScaleChange(offsetX, offsetY, trend, focusX, focusY, score);
            // A pinch counts once its score passes 15% of the view width, and then the zoom
            // tutorial step is skipped.
            if (score > viewWidth * 0.15f) {
                if (tutorialView != null) {
                    tutorialView.skipStep(0);
                }
            }
        }

        @Override
        public void onPan(float prevx, float prevy, float x, float y) {
            super.onPan(prevx, prevy, x, y);
            // The pan step is skipped once the distance from the current pan passes 15% of the
            // view width.
            float i = -(prevx - boardLeft) / viewScale / viewScale;
            float tes = transX - i;
            if (Math.abs(tes) > viewWidth * 0.15f) {
                if (tutorialView != null) {
                    tutorialView.skipStep(1);
                }
            }
        }

        /**
         * After every gesture the tray contents are recomputed for the new view, and the tray
         * animations run.
         */
        @Override
        public void onTouchEnd(int score) {
            super.onTouchEnd(score);
            invalidate();
            refreshBoard(false, true);
            updateRecoveryView();
            scheduleRefresh();
        }

        @Override
        public void onScale(float prevx, float prevy, float trend) {

            // The controller's pixel offset is turned into pan in board units. For example
            // boardLeft 50, trend 2, prevx -100 and viewScale 1.2 give (100 + 100) / 2 / 1.2 ≈
            // 83.3.
            transX = (boardLeft * trend - prevx) / trend / viewScale;
            transY = (boardTop * trend - prevy) / trend / viewScale;
            zoom = trend;
            // Limits and redraws run only on the main thread, because they touch views.
            if (Tools.isMainThread()) {
                applyScaleLimits();
                if (subView != null)
                    subView.resetGroups(groups, zoom, zoomScale, new PointF(-transX, -transY));
                invalidate();
            }
        }

        /**
         * Clamps zoom and sets the tip button and alphas by zoom band. In help or hint mode zoom
         * may not go below scaleRange[0], and zoom can never go above scaleRange[1].
         */
        public void applyScaleLimits() {
            // 限制缩放范围，并按缩放切换提示按钮和透明度
            if (zoom <= 1) {
                // In normal mode at zoom 1 or below the frame is fully shown and the outline
                // hidden.
                if (!helpMode && !tipMode) {
                    if (zoom != scaleRange[1]) {
                        bgAlpha = 255;
                        lineAlpha = 0;
                    }
                } else {
                    // Help and hint views keep zoom at scaleRange[0] and also set the controller's
                    // maximum scale to it.
                    zoom = scaleRange[0];
                    zoomController.setScale(zoom);
                    zoomController.setMaxScale(scaleRange[0]);
                }
            } else if (zoom > 1 && zoom <= scaleRange[1]) {
                // From scaleRange[0] upward the tip button appears, and below it the button hides
                // in normal mode.
                if (zoom >= scaleRange[0]) {
                    if (tipView.getVisibility() == GONE) {
                        tipView.setVisibility(VISIBLE);
                    }
                } else if (zoom < scaleRange[0]) {
                    if (helpMode || tipMode) {
                        zoom = scaleRange[0];
                        zoomController.setScale(zoom);
                        zoomController.setMaxScale(scaleRange[0]);
                    } else {
                        if (tipView.getVisibility() == VISIBLE) {
                            tipView.setVisibility(GONE);
                        }
                    }
                }
                updateScaleAlpha();
            } else if (zoom > scaleRange[1]) {
                if (zoom >= scaleRange[1]) {
                    if (tipView.getVisibility() == GONE) {
                        tipView.setVisibility(VISIBLE);
                    }
                }
                // Zoom is clamped to the upper limit, with the outline fully shown and the frame
                // at its lowest alpha.
                zoom = scaleRange[1];
                zoomController.setScale(zoom);
                zoomController.setMaxScale(scaleRange[1]);

                bgAlpha = 120;
                lineAlpha = 255;
            }
        }
    }

    /**
     * Ascending z order, so fixed groups (0) come first and a held group (MAX_VALUE) comes last.
     * Collections.sort is stable, so equal z keeps the earlier order.
     */
    private class ZIndexComparator implements Comparator<PuzzleGroupInfo> {
        @Override
        public int compare(PuzzleGroupInfo g1, PuzzleGroupInfo g2) {
            // 比较两个组的 zIndex 值
            if (g1.getZ_index() < g2.getZ_index()) {
                return -1;
            } else if (g1.getZ_index() == g2.getZ_index()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    // 拖动时的缩放动画更新器
    private class GroupDragUpdater implements ValueAnimator.AnimatorUpdateListener {
        private PuzzleGroupInfo group;

        /**
         * Holds the group whose tempScale the scale animation drives.
         */
        public GroupDragUpdater(PuzzleGroupInfo group) {
            this.group = group;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (group != null) {
                // The scale is written only while the group is held or flying, so a group that has
                // already been dropped keeps its settled scale.
                if (group.isMove)
                    group.tempScale = (float) animation.getAnimatedValue();
                if (subView != null)
                    subView.refreshIfMoving();
            }
        }
    }

    /**
     * Loader callbacks. onProgress gets the fraction loaded and onFinish fires when loading ends.
     * Both are called on pool threads.
     */
    public interface LoadingListener {

        public void onFinish();

        public void onProgress(float progress);
    }

    /**
     * Called by showFinish when the puzzle is finished.
     */
    public interface PuzzleListener {
        public void onPuzzleChanged();
    }
}
