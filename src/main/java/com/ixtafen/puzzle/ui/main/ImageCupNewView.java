/*
 * Shows a bitmap scaled to fit and centered in the view as viewRect, and keeps a crop box,
 * cupRect, at a fixed aspect ratio inside it. Dragging a corner resizes the box and dragging its
 * inside moves it. cropAndSave maps the box back to bitmap pixels and writes that region to a
 * file. setBitmap defers layout to the next onDraw through needsLayout, while setAngle and
 * setRatioType refit at once. Each drag recomputes cupRect from the startCupRect snapshot taken on
 * ACTION_DOWN plus the total finger delta, so rounding does not build up across moves.
 */
package com.ixtafen.puzzle.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.ui.base.BaseUI;
import com.tjbaobao.framework.utils.Equation;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

public class ImageCupNewView extends BaseUI {
    /** 由外部回调，结果 **/
    private OnChangeListener onChangeListener;

    /** 中间的裁剪区域 **/
    private RectF cupRect = new RectF();

    /** 要显示的图片 **/
    private Bitmap bitmap;

    /** 坐标系 图片rect **/
    private Rect bitmapRect = new Rect();

    /** 坐标系 裁剪区图片并缩放后的rect **/
    private RectF viewRect = new RectF();

    /**
     * Picks the aspect ratio used by ratioHeight and ratioWidth; only 0 (1:1), 3 (3:2) and 5 (3:4,
     * width:height) have a ratio there.
     */
    private int ratioType;
    private int backgroundColor = getColorForRes(R.color.app_game_black_blue);
    private Paint paint = new Paint();

    /**
     * Stays true until an onDraw with a usable bitmap has laid out viewRect and cupRect, so the
     * first draw after setBitmap places the box and later draws keep the user's box.
     */
    private boolean needsLayout = true;

    public ImageCupNewView(Context context) {
        super(context);
    }

    public ImageCupNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCupNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.onInitView(context, attrs, defStyleAttr);
    }

    private void setupPaint() {
        paint.setAntiAlias(true);
    }

    /** 布局图片 **/
    public void layoutBitmap() {
        if (bitmap == null) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        bitmapRect.set(0, 0, w, h);

        // Fit to the view width first, and fit to the height if that is too tall; e.g. a 2000x1000
        // bitmap in a 1080x1920 view gives 1080x540 at dy=690, while 1000x3000 gives 640x1920 at
        // dx=220.
        float vw2 = viewWidth;
        float vh2 = viewWidth * h / w;
        if (vh2 > viewHeight) {
            vh2 = viewHeight;
            vw2 = w * viewHeight / h;
        }
        float dx = (viewWidth - vw2) / 2;
        float dy = (viewHeight - vh2) / 2;
        viewRect.set(dx, dy, dx + vw2, dy + vh2);

        setupPaint();
    }

    /** 根据viewRect，和比例对cupRect进行布局 **/
    public void fitCupRect() {
        // Largest box of the current ratio inside viewRect, centered; e.g. viewRect 1080x540 with
        // ratio 0 first tries height 1080, which is too tall, so the box becomes 540x540 with left
        // at viewRect.left+270.
        float width = viewRect.width();
        float height = ratioHeight(width, ratioType);
        if (height > viewRect.height()) {
            height = viewRect.height();
            width = ratioWidth(height, ratioType);
        }
        float left = (viewRect.width() - width) / 2 + viewRect.left;
        float top = (viewRect.height() - height) / 2 + viewRect.top;
        cupRect.set(left, top, left + width, top + height);
    }

    public String cropAndSave(@NonNull String path) {
        if (!ImageUtil.isOk(this.bitmap)) return null;
        // vr is the display scale from bitmap pixels to view pixels, the same on both axes because
        // layoutBitmap keeps the aspect ratio; e.g. 2000 px shown in 1080 gives vr 0.54, so a box
        // 270 px into viewRect starts at bitmap x 500.
        float vr = viewRect.width() / bitmapRect.width();
        float x = (cupRect.left - viewRect.left) / vr;
        float y = (cupRect.top - viewRect.top) / vr;
        float width = (cupRect.width()) / vr;
        float height = (cupRect.height()) / vr;
        // Float rounding can put the mapped region slightly outside the bitmap, and
        // Bitmap.createBitmap throws when the region leaves the source, so it is clipped to
        // bitmapRect here.
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x + width > bitmapRect.width()) {
            width = bitmapRect.width() - x;
        }
        if (y + height > bitmapRect.height()) {
            height = bitmapRect.height() - y;
        }
        if ((int) width < 0) {
            width = 1;
        }
        if ((int) height < 0) {
            height = 1;
        }
        // The casts truncate, so the saved region can be up to one pixel smaller than the box on
        // each axis.
        Bitmap b = Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) width, (int) height);
        return ImageUtil.saveBitmap(b, path);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ImageUtil.isOk(bitmap)) return;
        // Layout runs here rather than in setBitmap because viewWidth and viewHeight are only
        // meaningful once the view has been measured.
        if (needsLayout) {
            layoutBitmap();
            fitCupRect();
            needsLayout = false;
        }

        //背景
        canvas.drawColor(backgroundColor);

        //绘制图片
        canvas.drawBitmap(bitmap, bitmapRect, viewRect, null);

        //绘制背景
        int count = canvas.saveLayer(0,0,viewWidth,viewHeight,null,Canvas.ALL_SAVE_FLAG);
        // On an offscreen layer the white box is drawn first, and SRC_OUT then paints the
        // translucent black only where the layer is still empty, leaving a clear hole over
        // cupRect.
        paint.setColor(Color.WHITE);
        canvas.drawRect(cupRect, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setColor(Color.parseColor("#aa000000"));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        // Restoring composites the dimmed layer over the bitmap drawn above.
        canvas.restoreToCount(count);
        // Clears the SRC_OUT xfermode so the grid and corner marks below draw normally.
        paint.reset();

        //绘制辅助线
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        float gw = cupRect.width() / 3;
        float gh = cupRect.height() / 3;
        // i runs 0 to 3, giving four lines per axis: both borders plus the two lines that split
        // the box into thirds.
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(cupRect.left + i * gw, cupRect.top, cupRect.left + i * gw, cupRect.top + cupRect.height(), paint);
            canvas.drawLine(cupRect.left, cupRect.top + i * gh, cupRect.left + cupRect.width(), cupRect.top + i * gh, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        //绘制四个角
        float per = 5f;
        float per2 = 25;
        //绘制四角右上
        canvas.drawRect(cupRect.right - per2, cupRect.top, cupRect.right, cupRect.top + per, paint);
        canvas.drawRect(cupRect.right - per, cupRect.top, cupRect.right, cupRect.top + per2, paint);
        //绘制四角左上
        canvas.drawRect(cupRect.left, cupRect.top, cupRect.left + per2, cupRect.top + per, paint);
        canvas.drawRect(cupRect.left, cupRect.top, cupRect.left + per, cupRect.top + per2, paint);
        //绘制四角左下
        canvas.drawRect(cupRect.left, cupRect.bottom - per2, cupRect.left + per, cupRect.bottom, paint);
        canvas.drawRect(cupRect.left, cupRect.bottom - per, cupRect.left + per2, cupRect.bottom, paint);
        //绘制四角右下
        canvas.drawRect(cupRect.right - per2, cupRect.bottom - per, cupRect.right, cupRect.bottom, paint);
        canvas.drawRect(cupRect.right - per, cupRect.bottom - per2, cupRect.right, cupRect.bottom, paint);

    }


    /** 手势缩放框，开始时cupRect **/
    private RectF startCupRect = new RectF();

    //用于判断当前手势的变量
    private float downX;
    private float downY;
    /**
     * -1 means no handle, 0 to 3 are corner indexes in getCupPointFs order (top-right, top-left,
     * bottom-left, bottom-right), and 5 means the touch began inside the box.
     */
    private int touchMode = -1;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            // Snapshot of the box at touch-down; resizeCup always works from it plus the total
            // delta.
            startCupRect.set(cupRect.left, cupRect.top, cupRect.right, cupRect.bottom);
            //检测当前手势
            touchMode = findHandle(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The delta is measured from the down point, not from the previous move event.
            resizeCup(x - downX, y - downY);
            if (onChangeListener != null) {
                onChangeListener.onChanged();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

        }
        // Returning true for every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    /** 检测当前是什么手势 **/
    private int findHandle(float x, float y) {
        PointF[] corners = getCupPointFs();
        // Corners are tested before the interior, so a touch within 32dp of a corner resizes even
        // when it is inside the box, and the first matching corner wins.
        float touchRadius = Tools.dpToPx(32);
        int i = 0;
        for (PointF p : corners) {
            if (Equation.getDistanceBy2Dot(p.x, p.y, x, y) <= touchRadius) {
                return i;
            }
            i++;
        }
        if (x > cupRect.left && x < cupRect.right && y > cupRect.top && y < cupRect.bottom) {
            return 5;
        }
        return -1;
    }

    /**
     * 重新布局cupRect的最核心方法，手势操作的主要逻辑
     * **/
    private void resizeCup(float deltaX, float deltaY) {
        // min is the smallest width a corner drag can leave; d is the delta component along the
        // axis that moved more, used by the top-left and bottom-right handles.
        float min = Tools.dpToPx(64);
        float d = Math.abs(deltaX) > Math.abs(deltaY) ? deltaX : deltaY;
        switch (touchMode) {
            // Top-right handle: left and bottom stay fixed, the width comes from the new right
            // edge, and the local bottom holds the new top. If that top would pass viewRect.top,
            // the width is cut to fit; e.g. ratio 0, start box left 270 and bottom 1230,
            // viewRect.top 690: dragging right to 900 wants top 600, so width becomes 540, right
            // 810 and top 690.
            case 0: {
                float right = clampX(startCupRect.right + deltaX);
                if (right - min < startCupRect.left) {
                    right = startCupRect.left + min;
                }
                float width = right - startCupRect.left;
                float height = ratioHeight(width, ratioType);
                float bottom = startCupRect.bottom - height;
                if (bottom < viewRect.top) {
                    float w = ratioWidth(startCupRect.bottom - viewRect.top, ratioType);
                    right = startCupRect.left + w;
                    bottom = viewRect.top;
                }
                cupRect.right = right;
                cupRect.top = bottom;
            }
            break;
            // Top-left handle: right and bottom stay fixed; the new left comes from the
            // dominant-axis delta, and the top is limited by viewRect.top in the same way.
            case 1: {
                float left = clampX(startCupRect.left + d);
                if (left + min > startCupRect.right) {
                    left = startCupRect.right - min;
                }
                float width = startCupRect.right - left;
                float height = ratioHeight(width, ratioType);
                float bottom = startCupRect.bottom - height;
                if (bottom < viewRect.top) {
                    float w = ratioWidth(startCupRect.bottom - viewRect.top, ratioType);
                    left = startCupRect.right - w;
                    bottom = viewRect.top;
                }
                cupRect.left = left;
                cupRect.top = bottom;
            }
            break;
            // Bottom-left handle: right and top stay fixed, and the new bottom edge is limited by
            // viewRect.bottom.
            case 2: {
                float left = clampX(startCupRect.left + deltaX);
                if (left + min > startCupRect.right) {
                    left = startCupRect.right - min;
                }
                float width = startCupRect.right - left;
                float height = ratioHeight(width, ratioType);
                float bottom = startCupRect.top + height;
                if (bottom > viewRect.bottom) {
                    float w = ratioWidth(viewRect.bottom - startCupRect.top, ratioType);
                    left = startCupRect.right - w;
                    bottom = viewRect.bottom;
                }
                cupRect.left = left;
                cupRect.bottom = bottom;
            }
            break;
            // Bottom-right handle: left and top stay fixed; it uses the dominant-axis delta, and
            // the bottom is limited by viewRect.bottom.
            case 3: {
                float right = clampX(startCupRect.right + d);
                if (right - min < startCupRect.left) {
                    right = startCupRect.left + min;
                }
                float width = right - startCupRect.left;
                float height = ratioHeight(width, ratioType);
                float bottom = startCupRect.top + height;
                if (bottom > viewRect.bottom) {
                    float w = ratioWidth(viewRect.bottom - startCupRect.top, ratioType);
                    right = startCupRect.left + w;
                    bottom = viewRect.bottom;
                }
                cupRect.right = right;
                cupRect.bottom = bottom;
            }
            break;
            // Moving keeps the size. clampX and clampY hold the left and top edges inside
            // viewRect, and the following checks pull them back so the right and bottom edges stay
            // inside too.
            case 5: {
                float left = clampX(startCupRect.left + deltaX);
                float width = startCupRect.width();
                if (left + width > viewRect.right) {
                    left = viewRect.right - startCupRect.width();
                }
                float top = clampY(startCupRect.top + deltaY);
                float height = startCupRect.height();
                if (top + height > viewRect.bottom) {
                    top = viewRect.bottom - startCupRect.height();
                }
                float right = left + startCupRect.width();
                float bottom = top + startCupRect.height();
                cupRect.left = left;
                cupRect.top = top;
                cupRect.right = right;
                cupRect.bottom = bottom;
            }
            break;
        }
        invalidate();
    }

    /**
     * The order of this array sets the handle numbers findHandle returns and resizeCup switches
     * on.
     */
    private PointF[] getCupPointFs() {
        return new PointF[]{
                new PointF(cupRect.right, cupRect.top),
                new PointF(cupRect.left, cupRect.top),
                new PointF(cupRect.left, cupRect.bottom),
                new PointF(cupRect.right, cupRect.bottom)
        };
    }

    private float clampX(float x) {
        if (x < viewRect.left) return viewRect.left;
        if (x > viewRect.right) return viewRect.right;
        return x;
    }

    private float clampY(float y) {
        if (y < viewRect.top) return viewRect.top;
        if (y > viewRect.bottom) return viewRect.bottom;
        return y;
    }

    /**
     * Rotates the bitmap, then lays it out and refits the box at once, so any crop box the user
     * set is replaced by the centered default.
     */
    public void setAngle(int angle) {
        if (this.bitmap != null) {
            this.bitmap = ImageUtil.rotateBitmap(bitmap, angle);
        }
        layoutBitmap();
        fitCupRect();
        invalidate();
        if (onChangeListener != null) {
            onChangeListener.onChanged();
        }
    }

    /**
     * Layout is not redone here; needsLayout is set so the next draw lays out the new bitmap
     * and refits the crop rect.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        needsLayout = true;
        // postInvalidate schedules the redraw that runs the deferred layout.
        postInvalidate();
    }

    public void recycleBitmap() {
        ImageUtil.recycled(this.bitmap);
    }

    /**
     * Refits the box to the current viewRect at the new ratio, dropping the user's box.
     */
    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
        fitCupRect();
        invalidate();
    }

    // 0: 1:1, 3: 3:2, 5: 3:4
    private float ratioHeight(float w, int ratioType) {
        // Height for a given width; e.g. width 300 gives 300, 200 and 400 for types 0, 3 and 5.
        switch (ratioType) {
            case 0: return w;
            case 3: return w * 2f / 3;
            case 5: return w * 4f / 3;
            default: return -1;
        }
    }
    /**
     * Inverse of ratioHeight; e.g. height 200 gives width 300 for type 3 and 150 for type 5.
     */
    private float ratioWidth(float h, int ratioType) {
        switch (ratioType) {
            case 0: return h;
            case 3: return 3f * h / 2;
            case 5: return 3f * h / 4;
            default: return -1;
        }
    }

    public OnChangeListener getOnChangeListener() {
        return onChangeListener;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * onChanged is called on each drag move and after setAngle.
     */
    public interface OnChangeListener {
        void onChanged();
    }
}
