/*
 * Renders puzzle pieces in two horizontal bands split at baseHeight*scale. Groups flagged isOut go
 * in the upper band, drawn through the offset pointFTranslateAll and scaleContent and cached in
 * bufferBitmap. The lower band is a nine-patch frame plus groups not flagged isOut, shrunk by
 * scaleDisOut and cached in canvasBitmap. Callers supply layout with setLayoutParams first, and
 * onDraw paints nothing until baseHeight is non-zero and the bitmaps exist. Each draw lays down
 * the lower cache, running animations, the upper cache, then the dragged, fixed and extra groups,
 * with the redrawBase and redrawOut flags deciding which cache is rebuilt.
 */
package com.ixtafen.puzzle.ui.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.ixtafen.puzzle.entity.game.SizeF;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.ui.base.BaseUI;
import com.tjbaobao.framework.utils.Equation;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 分割子view
 */

public class PuzzleSubNewView extends BaseUI {
	/**
	 * Upper band height in unscaled units; times scale it gives the pixel row where the lower band
	 * starts, and 0 makes onDraw return early.
	 */
	private float baseHeight;
	private float scale;
	private float scaleContent;
	/**
	 * Shrink factor applied about each lower-band group's centre when its pieces are drawn.
	 */
	private float scaleDisOut;
	/**
	 * Offset added to every upper-band piece position before scaling, in unscaled units.
	 */
	private PointF pointFTranslateAll;
	private float progress = 0;
	private Canvas outCanvas;
	private Canvas bufferCanvas;
	private ArrayList<PuzzleGroupInfo> outGroups;
	private PuzzleGroupInfo movingGroup;
	private PuzzleGroupInfo fixedGroup;
	private PuzzleGroupInfo extraGroup = null;
	private PuzzleSmallSubView smallSubView;
	private boolean initialized = false;
	private Matrix matrix = new Matrix();
	private Paint paint;
	private Bitmap canvasBitmap;//用于通过算法画九宫格
	private Bitmap frameBitmap;//最终显示的九宫格,是canvasBitmap的一部分
	/**
	 * When true the next draw repaints the lower band into canvasBitmap; drawBackgroundLayer
	 * clears it afterwards.
	 */
	private boolean redrawBase = true;
	private Rect clipRect = new Rect();
	Paint colorPaint;
	/**
	 * Upper-band cache, viewWidth by baseHeight*scale pixels, holding out groups that are neither
	 * fixed nor being dragged.
	 */
	private Bitmap bufferBitmap;
	/**
	 * When true drawOutCache erases and refills bufferBitmap before showing it.
	 */
	private boolean redrawOut = true;
	private ValueAnimator animator = null;
	private volatile ArrayList<Object> cacheObjects = new ArrayList<>();
	private Bitmap cacheBitmap = null;
	private PaintFlagsDrawFilter drawFilter;
	private Paint cachePaint = null;
	private Matrix cacheMatrix = null;
	private boolean moving = false;


	public PuzzleSubNewView(Context context) {
		super(context);
	}


	public void setPuzzleSmallSubView(PuzzleSmallSubView smallSubView) {
		this.smallSubView = smallSubView;
	}




	/**
	 * Must run before the first draw, since baseHeight stays 0 otherwise. The list is held by
	 * reference, so flag changes on its groups show up on the next rebuild.
	 */
	public void setLayoutParams(float baseHeight, float scale, float scaleContent, float scaleDisOut, PointF pointFTranslateAll, ArrayList<PuzzleGroupInfo> groupInfos) {
		this.baseHeight = baseHeight;
		this.scale = scale;
		this.scaleContent = scaleContent;
		this.scaleDisOut = scaleDisOut;
		this.pointFTranslateAll = pointFTranslateAll;
		this.outGroups = groupInfos;
	}

	/**
	 * Marks the lower band for rebuild and requests a redraw.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		redrawBase = true;
		invalidate();
	}

	/**
	 * Invalidates only between startMove and endMove, so calls made while no drag is active cost
	 * nothing.
	 */
	public void refreshIfMoving(){
		if(moving) {
			invalidate();
		}
	}




	/**
	 * isMove keeps the group out of both caches so drawGroup paints it on top each frame. An out
	 * group only needs the upper cache rebuilt without it. A lower-band group gets a clip
	 * rectangle and visibility pass, and the lower band is rebuilt without it.
	 */
	public void startMove(PuzzleGroupInfo info, float scaleContent, float scaleDisOut, PointF pointFTranslateAll) {
		this.scaleContent = scaleContent;
		this.scaleDisOut = scaleDisOut;
		this.pointFTranslateAll = pointFTranslateAll;
		movingGroup = info;
		movingGroup.isMove = true;
		if(info.isOut){
			redrawBase = false;
			redrawOut = true;
		}else {
			updateClipRect();
			updatePaintVisibility();
			redrawBase = true;
		}
		moving = true;
		invalidate();
	}

	public void setFixedGroup(PuzzleGroupInfo info) {
		fixedGroup = info;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(released) {
			return;
		}
		canvas.setDrawFilter(drawFilter);
		// baseHeight 0 means no layout has been supplied yet.
		if(baseHeight==0){
			return;
		}
		if(!initialized){
			// initBitmaps creates nothing while viewWidth is not positive, so initialization is
			// retried on later draws.
			initBitmaps();
			initialized = bufferBitmap!=null;
			if(!initialized){
				return;
			}
		}
		// Each step paints over the previous ones, so the dragged, fixed and extra groups end up
		// above both cached bands.
		drawMovingGroup(canvas);
		drawAnimatingGroups(canvas);
		drawOutCache(canvas);
		if(movingGroup != null && movingGroup.isMove) {
			drawGroup(canvas,movingGroup);
		}
		drawFixedGroup(canvas);
		if (extraGroup != null) {
			drawGroup(canvas, extraGroup);
		}
	}

	private void drawFixedGroup(Canvas canvas) {
		if(canvas==null){
			return;
		}
		// drawOutCache leaves fixed groups out, so this is where one appears, and only while it is
		// still flagged isFixed.
		if (fixedGroup != null && fixedGroup.isFixed) {
			drawGroup(canvas, fixedGroup);
		}

	}

	private void drawMovingGroup(Canvas canvas) {
		if(canvas==null){
			return;
		}
		// Visibility flags are refreshed only when the lower band is being rebuilt for a dragged
		// lower-band group.
		if (movingGroup != null && redrawBase) {
			if (!movingGroup.isOut) {
				updatePaintVisibility();
				drawBackgroundLayer(canvas,clipRect);
			} else {
				drawBackgroundLayer(canvas,null);
			}
		} else {
			drawBackgroundLayer(canvas,null);
		}
	}

	private void drawBackgroundLayer(Canvas canvas,Rect rect) {
		if(canvas==null){
			return;
		}
		if(redrawBase){
			// Repaints the saved frame slice over the lower band before pieces are redrawn on top
			// of it.
			if(frameBitmap!=null&&!frameBitmap.isRecycled()){
				outCanvas.drawBitmap(frameBitmap,0,baseHeight*scale,null);
			}

			for(PuzzleGroupInfo groupInfo : outGroups){
				// Only idle animated groups are baked into the cache. Groups whose animation is
				// running are drawn live by drawAnimatingGroups, and dragged or out groups are
				// drawn elsewhere.
				if(!groupInfo.isMove&&groupInfo.isAnim&&!groupInfo.isAnimRun&&!groupInfo.isOut) {
					groupInfo.initMinPox();
					for(PuzzleSubInfo info : groupInfo.values()){
						// Position is scaled to pixels, then shrunk by scaleDisOut about the group
						// centre. With posX 10, scale 2, centre x 50 units and scaleDisOut 0.8, x
						// becomes 20, then 100 + (20 - 100) * 0.8 = 36.
						matrix.setTranslate(info.posX,info.posY);
						matrix.postScale(scale,scale);
						matrix.postScale(scaleDisOut,scaleDisOut,(groupInfo.minPosX+groupInfo.sizeF.width/2)*scale,(groupInfo.minPosY+groupInfo.sizeF.height/2)* scale);
						Bitmap bitmap = info.getBitmap();
						if(ImageUtil.isOk(bitmap)) {
							outCanvas.drawBitmap(bitmap, matrix, paint);
						}
						matrix.reset();
					}

				}
			}
		}
		// Cleared even when nothing was rebuilt, so the cache is reused until a caller sets the
		// flag again.
		redrawBase = false;
		canvas.save();
		// Only rows below baseHeight*scale come from this cache; the upper band comes from
		// bufferBitmap.
		canvas.clipRect(new Rect(0,(int)(baseHeight*scale),viewWidth,viewHeight));
		if(canvasBitmap!=null&&!canvasBitmap.isRecycled()){
			canvas.drawBitmap(canvasBitmap,0,0,null);
		}
		canvas.restore();
		// With clipRect null, later updatePaintVisibility calls return at once until
		// updateClipRect makes a new one.
		clipRect = null;
	}

	private void drawAnimatingGroups(Canvas canvas) {
		if(canvas==null){
			return;
		}
		for(PuzzleGroupInfo groupInfo : outGroups){
			// Running animations go straight to the view every frame, using the same transform as
			// the cached groups.
			if(!groupInfo.isMove&&groupInfo.isAnim&&groupInfo.isAnimRun&&!groupInfo.isOut) {
				groupInfo.initMinPox();
				for (PuzzleSubInfo info : groupInfo.values()) {
					matrix.setTranslate(info.posX, info.posY);
					matrix.postScale(scale, scale);
					matrix.postScale(scaleDisOut, scaleDisOut, (groupInfo.minPosX + groupInfo.sizeF.width / 2) * scale, (groupInfo.minPosY + groupInfo.sizeF.height / 2) * scale);
					Bitmap bitmap = info.getBitmap();
					if(ImageUtil.isOk(bitmap)) {
						canvas.drawBitmap(bitmap, matrix, paint);
					}
					matrix.reset();
				}
			}
		}
	}

	private void drawOutCache(Canvas canvas) {
		if(canvas==null){
			return;
		}

		if(redrawOut) {
			bufferBitmap.eraseColor(Color.TRANSPARENT);//清空上次的内容
			for(PuzzleGroupInfo groupInfo : outGroups) {
				// Fixed and dragged out groups are left out because drawFixedGroup and the
				// moving-group step paint them on top.
				if(groupInfo.isOut&&!groupInfo.isFixed&&!groupInfo.isMove) {
					drawGroup(bufferCanvas, groupInfo);
				}
			}
			redrawOut = false;
		}
		if(bufferBitmap!=null&&!bufferBitmap.isRecycled()) {
			canvas.drawBitmap(bufferBitmap, 0, 0, null);
		}
	}
	/**
	 * 绘制一组拼图块,已移出的块按整体平移和缩放绘制,并按亮度着色
	 * @param canvas
	 * @param groupInfo
	 */
	private void drawGroup(Canvas canvas, PuzzleGroupInfo groupInfo) {
		if(groupInfo==null){
			return;
		}
		// Lower-band groups are drawn here only while dragged or animated, shrunk by the group's
		// tempScale about its centre instead of scaleDisOut.
		if(!groupInfo.isOut) {
			if (groupInfo.isMove || groupInfo.isAnim) {
				groupInfo.initMinPox();
				PuzzleSubInfo puzzleSubInfo;
				for (Iterator<PuzzleSubInfo> iterator = groupInfo
						.values()
						.iterator(); iterator.hasNext(); ) {
					puzzleSubInfo = iterator.next();
					matrix.setScale(scale, scale);
					matrix.postScale(groupInfo.tempScale, groupInfo.tempScale, (groupInfo.minPosX + groupInfo.sizeF.width / 2) * scale, (groupInfo.minPosY + groupInfo.sizeF.height / 2) * scale);
					// preTranslate applies the piece offset before both scales, matching a
					// translate-then-scale order.
					matrix.preTranslate(puzzleSubInfo.posX, puzzleSubInfo.posY);

					Bitmap bitmap = puzzleSubInfo.getBitmap();
					if(ImageUtil.isOk(bitmap)) {
						canvas.drawBitmap(bitmap, matrix, null);
					}
					matrix.reset();
				}
			}
		}else {
			// A resting out group is clipped to the upper band; a dragged one is left unclipped so
			// it can be drawn over the lower band.
			if(!groupInfo.isMove) {
				canvas.save();
				canvas.clipRect(new Rect(0, 0, viewWidth, (int) (baseHeight * scale)));
			}

			groupInfo.initMinPox();
			PuzzleSubInfo puzzleSubInfo;
			for (Iterator<PuzzleSubInfo> iterator = groupInfo
					.values()
					.iterator(); iterator.hasNext(); ) {
				puzzleSubInfo = iterator.next();
				// Built from a reset matrix: translate by piece position plus the shared offset,
				// scale by scale*scaleContent, then by tempScale about the group centre mapped
				// through the same offset and scale.
				matrix.postTranslate(puzzleSubInfo.posX + pointFTranslateAll.x, puzzleSubInfo.posY + pointFTranslateAll.y);
				matrix.postScale(scale * scaleContent, scale * scaleContent);
				matrix.postScale(groupInfo.tempScale,groupInfo.tempScale,(groupInfo.getCenterPointF().x + pointFTranslateAll.x) * scale * scaleContent,(groupInfo.getCenterPointF().y + pointFTranslateAll.y) * scale * scaleContent);

				//通过ColorMatrix调整全图的亮度
				int brightness = groupInfo.brightness;
				ColorMatrix cMatrix = new ColorMatrix();
				// The fifth column adds brightness to red, green and blue on the 0-255 scale and
				// leaves alpha alone, so 0 draws unchanged and positive values lighten.
				cMatrix.set(new float[]{1.0f, 0, 0, 0, brightness,
						0, 1.0f, 0, 0, brightness,
						0, 0, 1.0f, 0, brightness,
						0, 0, 0, 1.0f, 0});
				colorPaint.setColorFilter(new ColorMatrixColorFilter(cMatrix));

				Bitmap bitmap = puzzleSubInfo.getBitmap();
				if(ImageUtil.isOk(bitmap)) {
					canvas.drawBitmap(bitmap, matrix, colorPaint);
				}
				// Reset is needed here because postTranslate builds on the current matrix instead
				// of replacing it.
				matrix.reset();
			}

			if(!groupInfo.isMove) {
				canvas.restore();
			}
		}
	}

	/**
	 * 判断小块是否在移动块的范围内
	 */
	private void updatePaintVisibility() {
		if(clipRect==null){
			return;
		}
		// Each piece of a resting group gets isPaint from a rectangle test between clipRect's
		// corner and the piece's shrunken corner, both sized from the moving group; isPaint is
		// false when Equation.isRectangleCross returns null.
		SizeF sizeF = movingGroup.getGroupSize();
		PointF pointFGroup = new PointF(clipRect.left,clipRect.top);
		for(PuzzleGroupInfo groupInfo : outGroups) {
			if(!groupInfo.isMove) {
				for (PuzzleSubInfo info : groupInfo.values()) {
					// Corner of the piece after shrinking by scaleDisOut about its own centre:
					// puzzleSize 100, scale 2 and scaleDisOut 0.8 add 100*2*0.2/2 = 20 pixels to
					// posX*scale.
					float x = info.posX * scale + info.puzzleSize * scale * (1 - scaleDisOut) / 2;
					float y = info.posY * scale + info.puzzleSize * scale * (1 - scaleDisOut) / 2;
					PointF pointF = new PointF(x, y);
					float width = sizeF.width * scale * scaleDisOut;
					float height = sizeF.height * scale * scaleDisOut;
					PointF p = Equation.isRectangleCross(pointFGroup, pointF, width, width, height, height);
					if (p == null) {
						info.isPaint = false;
					}else{
						info.isPaint = true;
					}
				}
			}
		}


	}



	private void updateClipRect() {
		// Starts from an empty rectangle, which stays empty when there is no moving group or it is
		// out.
		clipRect = new Rect();
		if(movingGroup==null||movingGroup.isOut){
			return;
		}
		movingGroup.initMinPox();
		SizeF sizeF = movingGroup.getGroupSize();
		// Pixel bounds of the moving group shrunk by scaleDisOut about its centre: minPosX 100,
		// width 200, scaleDisOut 0.9 and scale 2 give xMin 110 and width 180, so left 220 and
		// right 580.
		float xMin = movingGroup.minPosX + sizeF.width * (1 - scaleDisOut) / 2;
		float yMin = movingGroup.minPosY + sizeF.height * (1 - scaleDisOut) / 2;
		float width = sizeF.width * scaleDisOut;
		float height = sizeF.height * scaleDisOut;
		clipRect.set((int) (xMin * scale) + 0, (int) (yMin * scale) + 0, (int) (xMin * scale + width * scale) + 0 , (int) (yMin * scale + height * scale) + 0);
	}


	private void initBitmaps() {
		if(viewWidth<=0){
			return;
		}
		// The upper cache covers only rows above baseHeight*scale; the lower cache is full view
		// size so its coordinates match the view.
		bufferBitmap = Bitmap.createBitmap(viewWidth,(int)(baseHeight*scale), Bitmap.Config.ARGB_8888);
		canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		outCanvas = new Canvas(canvasBitmap);
		bufferCanvas = new Canvas(bufferBitmap);
		// The nine-patch is stretched once across the lower band and the decoded resource
		// recycled. frameBitmap then keeps a copy of that band, so rebuilds can repaint it without
		// stretching again.
		frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_block_frame);
		NinePatch ninePatch = new NinePatch(frameBitmap, frameBitmap.getNinePatchChunk(), null);
		ninePatch.draw(outCanvas, new RectF(0, baseHeight*scale, canvasBitmap.getWidth(), canvasBitmap.getHeight()));
		frameBitmap.recycle();
		frameBitmap = Bitmap.createBitmap(canvasBitmap, 0, (int) (baseHeight*scale), viewWidth, viewHeight - (int) (baseHeight*scale));
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		outCanvas.setDrawFilter(drawFilter);
		bufferCanvas.setDrawFilter(drawFilter);
		paint = new Paint();
		paint.setAntiAlias(true);
		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
	}

	boolean released = false;
	/**
	 * After this onDraw returns at once, with canvases dropped and bitmaps recycled.
	 */
	public void release() {
		released = true;
		this.outCanvas = null;
		this.bufferCanvas = null;
		ImageUtil.recycled(cacheBitmap);
		ImageUtil.recycled(canvasBitmap);
		ImageUtil.recycled(frameBitmap);
		ImageUtil.recycled(bufferBitmap);
	}

	/**
	 * Does nothing unless a drag is active. A lower-band group is put back into the lower cache.
	 * An out group gets tempScale 1 and returns to the upper cache unless it became fixed, in
	 * which case drawFixedGroup paints it.
	 */
	public void endMove() {
		if(moving) {
			moving = false;
			if (movingGroup != null) {
				movingGroup.isMove = false;
				if (!movingGroup.isOut) {
					redrawBase = true;
					invalidate();
				} else {
					movingGroup.tempScale = 1.0f;
					if(!movingGroup.isFixed) {
						redrawOut = true;
						invalidate();
					}
				}
			}
		}
	}

	/**
	 * Replaces the groups and transform but rebuilds only the upper cache; the lower band keeps
	 * its cached pixels.
	 */
	public void resetGroups(ArrayList<PuzzleGroupInfo> groups, float scaleContent, float scaleDisOut, PointF pointFTranslateAll) {
		this.scaleContent = scaleContent;
		this.scaleDisOut = scaleDisOut;
		this.pointFTranslateAll = pointFTranslateAll;
		this.outGroups = groups;
		redrawOut = true;
		invalidate();
	}

	public void requestRedraw() {
		redrawBase = true;
		clipRect = null;
		// invalidate must be called on the UI thread, so other threads use postInvalidate.
		if(Tools.isMainThread()){
			invalidate();
		}else{
			postInvalidate();
		}
	}
	/**
	 * Like resetGroups, but also drops the dragged group and rebuilds both caches.
	 */
	public void resetAll(ArrayList<PuzzleGroupInfo> outGroups, float scaleContent, float scaleDisOut, PointF pointFTranslateAll) {
		this.scaleContent = scaleContent;
		this.scaleDisOut = scaleDisOut;
		this.pointFTranslateAll = pointFTranslateAll;
		this.outGroups = outGroups;
		redrawBase = true;
		movingGroup = null;
		redrawOut = true;
		clipRect = null;
		if(Tools.isMainThread()){
			invalidate();
		}else{
			postInvalidate();
		}
	}

	public void setScaleContent(float scaleContent) {
		this.scaleContent = scaleContent;
	}

	public void setScaleDisOut(float scaleDisOut) {
		this.scaleDisOut = scaleDisOut;
	}





	public PuzzleSubNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PuzzleSubNewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setPointFTranslateAll(PointF pointFTranslateAll) {
		this.pointFTranslateAll = pointFTranslateAll;
	}

	/**
	 * Passes the current offset, content scale and scale to the small view before asking it to
	 * burst the group.
	 */
	public void updateSmallView(PuzzleGroupInfo info) {
		if(smallSubView!=null) {
			smallSubView.setPointFTranslateAll(pointFTranslateAll);
			smallSubView.setScaleContent(scaleContent);
			smallSubView.setScaleHome(scale);
			smallSubView.burst(info);
		}
	}
	public void clearFixedGroup() {
		fixedGroup = null;
		invalidate();
	}

}
