/*
 * Draws the lower band of a puzzle screen, below puzzleBaseBGHeight*scale. Groups that are neither
 * out nor dragged are painted into cacheBitmap, shrunk by disOutScale about each group's centre,
 * then copied to the view. Any group whose top lies above groupTop is pushed down first. Bitmaps,
 * paint and draw filter are created on the first onDraw, so scale, disOutScale, puzzleBaseBGHeight
 * and the group list should be set before the view is drawn. A dragged group, if present, is
 * painted last without a clip.
 */
package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 分割子view
 */

public class PuzzleSubView extends BaseUI {
	private float scale;
	/**
	 * Shrink factor applied about each group's centre for lower-band pieces.
	 */
	private float disOutScale;
	private float outScale;
	private PointF translate;
	/**
	 * Smallest minPosY, in unscaled units, a lower-band group may have; recomputed on every draw.
	 */
	private float groupTop;
	private PuzzleGroupInfo movingGroup;
	private Canvas cacheCanvas;
	private boolean initialized = false;
	private Paint paint = null;
	private Bitmap cacheBitmap;
	private int blackColor;
	private ArrayList<PuzzleGroupInfo> groupInfos = new ArrayList<>();
	private boolean paused = false;
	private float puzzleBaseBGHeight = 0;
	private Bitmap frameBitmap;
	private boolean needsRebuild = true;
	Rect groupRect = new Rect();
	Matrix matrix = new Matrix();

	public PuzzleSubView(Context context) {
		super(context);
	}

	public PuzzleSubView(Context context, AttributeSet set) {
		super(context, set);
	}

	public PuzzleSubView(Context context, AttributeSet set, int i) {
		super(context, set, i);
	}


	public float getPuzzleBaseBGHeight() {
		return puzzleBaseBGHeight;
	}

	public void setPuzzleBaseBGHeight(float puzzleBaseBGHeight){
		this.puzzleBaseBGHeight = puzzleBaseBGHeight;
	}

	public void setPuzzleScale(float scale) {
		this.scale = scale;
	}

	public void setPuzzleDisOutScale(float disOutScale) {
		this.disOutScale = disOutScale;
	}



	public void setPuzzleGroupInfos(ArrayList<PuzzleGroupInfo> groupInfos) {
		this.groupInfos = groupInfos;
	}

	PaintFlagsDrawFilter drawFilter;
	Rect clipRect = new Rect();
	/**
	 * Set back to true at the end of every draw; while true, drawGroupLayer wipes the cache and
	 * makes every piece paintable.
	 */
	boolean needsClip = true;
	/**
	 * When true the next draw skips rebuilding the cache; it is cleared after that draw.
	 */
	boolean skipDraw=false;
	private void drawGroupLayer(PuzzleGroupInfo groupInfo, Canvas canvas) {
		// Full reset: every piece is made visible, cacheCanvas is clipped to the lower band until
		// the caller's restore, and the cache is cleared.
		if(needsClip){
			//全部恢复可见
			for(PuzzleGroupInfo info : groupInfos){
				for(PuzzleSubInfo subInfo : info.values()){
					subInfo.isPaint = true;
				}
			}

			clipRect.set(0,(int)(puzzleBaseBGHeight*scale),viewWidth,viewHeight);
			cacheCanvas.clipRect(clipRect);
			cacheBitmap.eraseColor(0);
		}
		else {
			// Partial path: clips to groupRect and repaints the nine-patch frame only inside it.
			if(groupInfo!=null) {
				SizeF groupSize = groupInfo.getGroupSize();
				clipRect.set(groupRect.left,groupRect.top,groupRect.right, groupRect.bottom);
			}
			else{
				clipRect.set(groupRect.left,groupRect.top,groupRect.right, groupRect.bottom);
				int centerX = clipRect.left;
				int centerY = clipRect.top;
				SizeF clipSize = new SizeF(clipRect.width() / disOutScale / scale, clipRect.height() / disOutScale / scale);
			}

			cacheCanvas.clipRect(clipRect);

			NinePatch ninePatch = new NinePatch(frameBitmap, frameBitmap.getNinePatchChunk(), null);
			ninePatch.draw(cacheCanvas, new RectF(0, puzzleBaseBGHeight*scale, viewWidth, viewHeight));
		}
	}

	public void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		blackColor = getColorForRes(R.color.app_game_black);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!initialized) {
			initPaint();
			initialized = true;
			cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_block_frame);

		}
		if (groupInfos != null && groupInfos.size() > 0) {
			// xOut is half the size change of one piece under disOutScale, taken from the first
			// piece of the first group: puzzleSize 100 and disOutScale 0.8 give -10. Dividing the
			// frame height by scale converts pixels to unscaled units.
			float xOut = (groupInfos.get(0).values().get(0).puzzleSize * (disOutScale - 1)) / 2;
			groupTop = puzzleBaseBGHeight + frameBitmap.getHeight() * 0.1468f / scale + xOut;
		}

		cacheCanvas.setDrawFilter(drawFilter);
		canvas.setDrawFilter(drawFilter);
		// The cache is rebuilt unless a drag is active with needsClip false and needsRebuild true;
		// skipDraw can still suppress the rebuild.
		if(movingGroup==null||needsClip||!needsRebuild) {
			if(!skipDraw){
				needsRebuild = true;
				// save and restore bound the clip that drawGroupLayer adds to cacheCanvas, so
				// clips do not pile up across draws.
				cacheCanvas.save();
				clipRect.set(0,(int)(puzzleBaseBGHeight*scale),viewWidth,viewHeight);
				canvas.clipRect(clipRect);
				if (movingGroup!=null)
					needsClip = false;
				drawGroupLayer(movingGroup,canvas);

				//绘制未移动且未移出的块
				for (PuzzleGroupInfo groupInfo : groupInfos) {
					if (!groupInfo.isMove&&!groupInfo.isOut) {
						groupInfo.initMinPox();
						for (PuzzleSubInfo info : groupInfo.values()) {
							// Hidden or unpainted pieces are skipped this pass and marked
							// paintable again for the next one.
							if(info.isHide||!info.isPaint) {
								info.isPaint = true;
								continue;
							}
							// Pushes the whole group down by the shortfall: minPosY 80 with
							// groupTop 100 moves it by 20. Bounds are then recomputed so later
							// pieces use the new position.
							if (groupInfo.minPosY < groupTop) {
								groupInfo.setPos(groupInfo.posX, groupInfo.posY + (groupTop - groupInfo.minPosY));
								groupInfo.initMinPox();
							}
							// Scales to pixels, then shrinks by disOutScale about the group
							// centre; preTranslate puts the piece offset first.
							matrix.setScale(scale, scale);
							matrix.postScale(disOutScale, disOutScale, (groupInfo.minPosX + groupInfo.sizeF.width / 2) * scale, (groupInfo.minPosY + groupInfo.sizeF.height / 2) * scale);
							matrix.preTranslate(info.posX, info.posY);
							cacheCanvas.drawBitmap(info.getBitmap(), matrix, paint);

						}
						matrix.reset();
					}
				}
				canvas.drawBitmap(cacheBitmap,0,0,null);
				cacheCanvas.restore();
			}
		}
		// Both flags are reset every frame, so skipDraw suppresses at most one rebuild.
		skipDraw = false;
		needsClip = true;


		// Copies the cache again inside the lower band, then paints the dragged group over it
		// without a clip so it can leave the band.
		if (movingGroup != null) {
			canvas.save();
			clipRect.set(0,(int)(puzzleBaseBGHeight*scale),viewWidth,viewHeight);
			canvas.clipRect(clipRect);
			canvas.drawBitmap(cacheBitmap,0,0,null);
			canvas.restore();
			// A lower-band drag uses tempScale about the group centre instead of disOutScale.
			if (!movingGroup.isOut) {
				movingGroup.initMinPox();
				PuzzleSubInfo puzzleSubInfo;
				for (Iterator<PuzzleSubInfo> iterator = movingGroup
						.values()
						.iterator(); iterator.hasNext(); ) {
					puzzleSubInfo = iterator.next();
					if(puzzleSubInfo.isHide){
						continue;
					}
					matrix.setScale(scale, scale);
					matrix.postScale(movingGroup.tempScale, movingGroup.tempScale, (movingGroup.minPosX + movingGroup.sizeF.width / 2) * scale, (movingGroup.minPosY + movingGroup.sizeF.height / 2) * scale);
					matrix.preTranslate(puzzleSubInfo.posX, puzzleSubInfo.posY);
					canvas.drawBitmap(puzzleSubInfo
							.getBitmap(), matrix, null);
					matrix.reset();
				}
			} else {
				movingGroup.initMinPox();
				PuzzleSubInfo puzzleSubInfo;
				for (Iterator<PuzzleSubInfo> iterator = movingGroup
						.values()
						.iterator(); iterator.hasNext(); ) {
					puzzleSubInfo = iterator.next();
					if(puzzleSubInfo.isHide){
						continue;
					}
					// An out group uses piece position plus translate, scaled by scale*outScale,
					// then tempScale about the translated centre. Reset is needed because
					// postTranslate builds on the current matrix.
					matrix.postTranslate(puzzleSubInfo.posX + translate.x, puzzleSubInfo.posY + translate.y);
					matrix.postScale(scale * outScale, scale * outScale);
					matrix.postScale(movingGroup.tempScale, movingGroup.tempScale, (movingGroup.getCenterPointF().x + translate.x) * scale * outScale, (movingGroup.getCenterPointF().y + translate.y) * scale * outScale);
					canvas.drawBitmap(puzzleSubInfo.getBitmap(), matrix, null);
					matrix.reset();
				}
			}
		}
	}
}
