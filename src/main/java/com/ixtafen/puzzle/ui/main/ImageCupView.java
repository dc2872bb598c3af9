/*
 * Draws a bitmap fitted and centered in the view, with a crop box of the chosen aspect ratio
 * dimmed around and split into thirds. All layout is recomputed on every onDraw: the fitted image
 * size feeds updateCupSize, and the box is centered and then shifted by offsetX and offsetY, which
 * are clamped there so the box stays over the image. Touch handling only changes the offsets,
 * using the values snapshotted at ACTION_DOWN, and triggers a redraw.
 */
package com.ixtafen.puzzle.ui.main;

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

import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.ui.base.BaseUI;
import com.tjbaobao.framework.utils.Equation;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

public class ImageCupView extends BaseUI {
    private Rect bitmapSrcRect = new Rect();
    private RectF bitmapDstRect = new RectF();
    private Paint paint = new Paint();
    private Bitmap bitmap;

    /**
     * Shift of the crop box from the view center, in view pixels; onDraw clamps it to the image's
     * slack on each axis.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    private float cupLeft =0;
    private float cupTop = 0;
    private float imageLeft = 0;
    private float imageTop = 0;
    private float cupDrawWidth = 0;
    private float cupDrawHeight = 0;
    private float imageWidth = 0;
    private float imageHeight = 0;
    private int ratioType = 0;
    /**
     * Stored by setAngle; onDraw does not read it.
     */
    private int angle = 0;

    public ImageCupView(Context context) {
        super(context);
    }

    public ImageCupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#1f2f3c"));
        if(bitmap!=null){
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float ratio = (float) w / h;
            // Images wider than the view's aspect fill the width and the rest fill the height, so
            // the other dimension always fits inside the view.
            if(ratio>(float)viewWidth/viewHeight){
                // e.g. a 2000x1000 bitmap in a 1080x1920 view: ratio 2 exceeds 0.5625, so the
                // image is drawn 1080x540.
                maxWidth = viewWidth;
                maxHeight = (int) (maxWidth/ratio);
            }else{
                maxHeight = viewHeight;
                maxWidth = (int) (maxHeight*ratio);
            }
            imageWidth = maxWidth;
            imageHeight = maxHeight;
            imageLeft = (viewWidth-imageWidth)/2;
            imageTop = (viewHeight-imageHeight)/2;
            bitmapDstRect.set(imageLeft,imageTop,imageWidth+imageLeft,imageHeight+imageTop);
            bitmapSrcRect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
            canvas.drawBitmap(bitmap,bitmapSrcRect,bitmapDstRect,paint);

            //计算裁剪框的宽度和高度
            updateCupSize();
            // Half the spare room on each axis; e.g. a 1080x540 image with a 540x540 box gives mw
            // 270 and mh 0, so vertical drags have no effect.
            float mw = (imageWidth-cupWidth)/2;
            float mh = (imageHeight-cupHeight)/2;
            //对拖拽的状态进行数据边界矫正
            if(offsetX<-mw){
                offsetX = -mw;
            }
            if(offsetX>mw){
                offsetX = mw;
            }
            if(offsetY<-mh){
                offsetY = -mh;
            }
            if(offsetY>mh){
                offsetY = mh;
            }
            // The drawn box size is reset from the computed size on every draw.
            cupDrawWidth = cupWidth;
            cupDrawHeight = cupHeight;
            // The image is centered in the view too, so a centered box shifted by at most mw and
            // mh stays inside the image.
            cupLeft = (viewWidth-cupWidth)/2 + offsetX;
            cupTop = (viewHeight-cupHeight)/2 + offsetY;
            updateCorners();

            //绘制裁剪框
            int count = canvas.saveLayer(0,0,viewWidth,viewHeight,null,Canvas.ALL_SAVE_FLAG);
            // Same layering as the newer view: SRC_OUT leaves the box clear and dims everything
            // around it.
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cupLeft,cupTop,cupLeft+cupWidth,cupTop+cupHeight,paint);//图层一
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            paint.setColor(Color.parseColor("#aa000000"));//半透明黑色
            canvas.drawRect(0,0,viewWidth,viewHeight,paint); //图层二
            canvas.restoreToCount(count);
            paint.reset();


            //绘制辅助线
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1);
            float gw = cupWidth/3;
            float gh = cupHeight/3;
            // Four lines per axis: both borders and the two thirds lines.
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(cupLeft + i * gw, cupTop, cupLeft + i * gw, cupTop + cupHeight, paint);
                canvas.drawLine(cupLeft, cupTop + i * gh, cupLeft + cupWidth, cupTop + i * gh, paint);
            }
        }
    }

    /**
     * maxWidth and maxHeight are the fitted image size set in onDraw; updateCupSize reads them and
     * writes cupWidth and cupHeight.
     */
    float cupWidth = 0;
    float cupHeight = 0;
    float maxWidth = 0;
    float maxHeight = 0;
    // 0: 1:1, 1: 16:10, 2: 8:10, 3: 3:2, 4: 2:3, 5: 3:4
    private void updateCupSize(){
        if(ratioType==0){
            cupWidth = Math.min(maxWidth, maxHeight);
            cupHeight = cupWidth;
        }else if(ratioType==1){
            cupHeight = this.maxHeight;
            cupWidth = cupHeight * 1.6f;
            if(cupWidth>maxWidth){
                cupWidth = maxWidth;
                cupHeight = cupWidth /1.6f;
            }
        }
        else if(ratioType==2){
            //8:10width/height
            cupHeight = this.maxHeight;
            cupWidth = cupHeight * (4f/5f);
            if(cupWidth>maxWidth){
                cupWidth = maxWidth;
                cupHeight = cupWidth /(4f/5f);
            }
        }
        else if(ratioType==3){
            cupHeight = this.maxHeight;
            cupWidth = cupHeight * 1.5f;
            if(cupWidth>maxWidth){
                cupWidth = maxWidth;
                cupHeight = cupWidth /1.5f;
            }
        }
        else if(ratioType==4){
            cupHeight = this.maxHeight;
            cupWidth = cupHeight * (2f/3f);
            if(cupWidth>maxWidth){
                cupWidth = maxWidth;
                cupHeight = cupWidth /(2f/3f);
            }
        }
        else if(ratioType==5){
            cupHeight = this.maxHeight;
            cupWidth = cupHeight * (3f/4f);
            if(cupWidth>maxWidth){
                cupWidth = maxWidth;
                cupHeight = cupWidth /(3f/4f);
            }
        }
    }

    /**
     * Box corners in the order top-left, top-right, bottom-right, bottom-left, rebuilt on each
     * draw by updateCorners.
     */
    PointF[]corners = new PointF[4];
    private void updateCorners(){
        corners[0] = new PointF(cupLeft,cupTop);
        corners[1] = new PointF(cupLeft+cupDrawWidth,cupTop);
        corners[2] = new PointF(cupLeft+cupDrawWidth,cupTop+cupDrawHeight);
        corners[3] = new PointF(cupLeft,cupTop+cupDrawHeight);
    }

    float downX;
    float downY;
    float startOffsetX;
    float startOffsetY;
    int touchMode = -1;
    private int findHandle(float x, float y){
        PointF []corners = this.corners;
        // Returns a corner index when the touch is within 16dp of it, otherwise 5 when the touch
        // is anywhere on the image, not just in the box.
        float touchRadius = Tools.dpToPx(16);
        int i = 0;
        for (PointF p: corners) {
            if(Equation.getDistanceBy2Dot(p.x,p.y,x,y)<=touchRadius){
                return i;
            }
            i++;
        }
        if(x>imageLeft&&x<imageLeft+imageWidth&&y>imageTop&&y<imageTop+imageHeight){
            return 5;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer is read, so extra fingers do not change the gesture.
        float x = event.getX(0);
        float y = event.getY(0);
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            downX = x;
            downY = y;
            startOffsetX = offsetX;
            startOffsetY = offsetY;
            //检测当前手势
            touchMode = findHandle(x,y);
        }
        else if(event.getAction()==MotionEvent.ACTION_MOVE){
            dragCup(x-downX,y-downY);
            // The redraw is what clamps the new offsets and places the box.
            invalidate();
        }
        else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
        }
        return true;
    }


    /**
     * For a move gesture, the offsets become the touch-down offsets plus the total finger delta;
     * the limits are applied in the next onDraw.
     */
    private void dragCup(float detaX,float detaY){
        switch (touchMode){
            case 5:{//移动
                offsetX = startOffsetX+detaX;
                offsetY = startOffsetY+detaY;
            }
            break;
            case 0:{
                offsetX = startOffsetX+detaX;
                cupDrawWidth -= detaX;
                cupDrawHeight = scaleByRatio(cupDrawWidth);
            }
            break;
        }
    }

    /**
     * Height for a given width under the current ratio type; e.g. 160 gives 100 for type 1. An
     * unknown type gives 0.
     */
    private float scaleByRatio(float detaW){
        float newH = 0;
        if(ratioType==0){
            newH = detaW;
        }else if(ratioType==1){
            newH = detaW/1.6f;
        }
        else if(ratioType==2){
            newH = detaW/(4f/5f);
        }
        else if(ratioType==3){
            newH = detaW/1.5f;
        }
        else if(ratioType==4){
            newH = detaW/(2f/3f);
        }
        else if(ratioType==5){
            newH = detaW/(3f/4f);
        }
        return newH;
    }

    public float getLeftProportion(){
        // Both values come from the last onDraw.
        return imageLeft/imageWidth;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        if(this.bitmap!=null){
            // The next onDraw refits the rotated bitmap, since all layout is redone on each draw.
            this.bitmap = ImageUtil.rotateBitmap(bitmap,angle);
        }
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        // No layout is kept between draws, so a redraw is enough to fit the new bitmap.
        this.bitmap = bitmap;
        invalidate();
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
        // The new ratio takes effect in updateCupSize on the next draw, with the existing offsets
        // clamped to the new box.
        invalidate();
    }
}
