/*
 * Plays a short burst of tinted sparkles around a group of puzzle pieces. burst cancels any
 * running burst and reads a colour from the first piece's bitmap with Palette, which runs
 * asynchronously. Its callback then builds 8 to 11 particles around the group's centre, turned
 * into view pixels with pointFTranslateAll, scaleHome and scaleContent. A 600 ms ValueAnimator
 * runs ParticleEvaluator, which moves each particle and fades it on every frame and triggers a
 * redraw. onDraw draws one tinted asset bitmap per particle, and the list is emptied when the
 * animation ends.
 */
package com.ixtafen.puzzle.ui.game;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.palette.graphics.Palette;

import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.tjbaobao.framework.entity.PointF;
import com.tjbaobao.framework.ui.base.BaseUI;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import java.util.ArrayList;

public class PuzzleSmallSubView extends BaseUI {
    /**
     * Scale factors and translation that turn group coordinates into view pixels; the palette
     * callback reads them when it runs, so they should be set before a burst.
     */
    private float scaleContent;
    private float scaleHome;
    private PointF pointFTranslateAll;

    private ValueAnimator animator = null;
    /**
     * Shared by the palette callback, the evaluator and drawing; cleared at the start of each
     * burst and again when its animation ends.
     */
    private volatile ArrayList<Particle> particles = new ArrayList<>();
    private Bitmap particleBitmap = null;
    private Paint paint = null;
    private Matrix matrix = null;

    public PuzzleSmallSubView(Context context) {
        super(context);
    }

    public PuzzleSmallSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleSmallSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getScaleContent() {
        return scaleContent;
    }

    public void setScaleContent(float scaleContent) {
        this.scaleContent = scaleContent;
    }

    public float getScaleHome() {
        return scaleHome;
    }

    public void setScaleHome(float scaleHome) {
        this.scaleHome = scaleHome;
    }

    public PointF getPointFTranslateAll() {
        return pointFTranslateAll;
    }

    public void setPointFTranslateAll(PointF pointFTranslateAll) {
        this.pointFTranslateAll = pointFTranslateAll;
    }

    /**
     * One sparkle: alpha and position change every frame, while colour, rotation and both speeds
     * are fixed when it is made.
     */
    private class Particle {
        private int color;
        private float alpha;
        private float rotation;
        private float speedX;
        private float speedY;
        public float x;
        public float y;

        public float getAlpha() {
            return alpha;
        }

        public float getRotation() {
            return rotation;
        }

        public int getColor() {
            return color;
        }

        public float getSpeedX() {
            return speedX;
        }

        public float getSpeedY() {
            return speedY;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setSpeedX(float speedX) {
            this.speedX = speedX;
        }

        public void setSpeedY(float speedY) {
            this.speedY = speedY;
        }
    }

    private class ParticleEvaluator implements TypeEvaluator<ArrayList<Particle>> {
        @Override
        public ArrayList<Particle> evaluate(float fraction, ArrayList<Particle> startValue,
                                            ArrayList<Particle> endValue) {
            // Mutates and returns the same list, so each update adds its step to the previous
            // position and the total travel depends on how many frames run; endValue is not used.
            for (Particle particle : startValue) {
                particle.setAlpha(1 - fraction);
                float distanceX = -particle.getSpeedX() * fraction;
                // Each step first moves up by speedY and turns downward once 40 * fraction passes
                // speedY; a speedY of 6 turns past fraction 0.15.
                float distanceY = -particle.getSpeedY() + 40 * fraction;
                particle.x += distanceX;
                particle.y += distanceY;
            }
            return startValue;
        }
    }

    public void burst(PuzzleGroupInfo data) {
        if (data != null) {
            // A running burst is stopped and its redraw listener removed before the list is reset.
            if (animator != null) {
                animator.cancel();
                animator.removeAllUpdateListeners();
            }

            particles.clear();

            Bitmap bitmap = data.values().get(0).getBitmap();

            // Particles are built only once Palette reports, using the vibrant swatch's colour, or
            // white when there is no palette or no swatch.
            Palette.PaletteAsyncListener listener = new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    int rgb = Color.WHITE;
                    if (palette != null) {
                        Palette.Swatch vibrant = palette.getVibrantSwatch();
                        if (vibrant != null) {
                            rgb = vibrant.getRgb();
                        }
                    }
                    // Math.random() is below 1, so this yields 8 to 11 particles.
                    int count = (int) (Math.random() * 4 + 8);
                    for(int i = 0; i < count; i++){
                        Particle particle = new Particle();
                        particle.setColor(rgb);
                        particle.setRotation((float) (Math.random() * 360));

                        float x = (data.getCenterPointF().x + pointFTranslateAll.x) * scaleHome *
                                scaleContent;
                        float y = (data.getCenterPointF().y + pointFTranslateAll.y) * scaleHome *
                                scaleContent;
                        // Spread radius is the group width less three times 0.2115 of a piece
                        // size, scaled, then capped at 0.4 of a piece; width 400, piece size 100
                        // and scales of 1 give 336.55, capped to 40.
                        float range = (data.getGroupSize().width - data.values()
                                .get(0).puzzleSize * 0.21149999f * 3f) * scaleHome * scaleContent;
                        float limit = data.values().get(0).puzzleSize * 0.4f * scaleHome *
                                scaleContent;
                        if (range > limit) {
                            range = limit;
                        }

                        // With range 40 the speed falls between 5 and 7.8; flag 0 negates it and
                        // starts the particle at x + range, flag 1 starts it at x - range, and
                        // since the evaluator subtracts speedX both move away from the centre.
                        float speedX = (float) (Math.random() * range * 0.07f) + 5;
                        int flag = (int) (Math.random() * 2f);
                        if (flag == 0) {
                            speedX *= -1f;
                        }
                        particle.setSpeedX(speedX);
                        // Vertical speed lies between 0.1 and 0.2 of range, and the start y lies
                        // anywhere within range above or below the centre.
                        particle.setSpeedY(range * 0.1f + (float) (Math.random() * range * 0.1f));

                        if (flag == 0) {
                            particle.x = x + range;
                        } else {
                            particle.x = x - range;
                        }
                        particle.y = (float) (y - range + (Math.random() * range * 2f));

                        particles.add(particle);
                    }

                    animator = ValueAnimator.ofObject(new ParticleEvaluator(), particles, null);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            invalidate();
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            particles.clear();
                            invalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // After 600 ms the end listener empties the list and redraws, so no particles
                    // stay on screen.
                    animator.setDuration(600);
                    animator.start();
                }
            };

            Palette.from(bitmap).generate(listener);
        }
    }

    private void drawParticles(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
        }

        if (matrix == null) {
            matrix = new Matrix();
        }

        if (particles != null && particles.size() > 0) {
            // The asset is decoded on the first draw that has particles.
            if (particleBitmap == null) {
                particleBitmap = BitmapFactory.decodeStream(Tools.getAssetsInputSteam(
                        "finsh_tip_puzzle.png"));
            }
            // Every particle in a burst has the same colour, so the bitmap is tinted with the
            // first particle's colour and the result is stored back in the field.
            this.particleBitmap = ImageUtil.tintBitmap(particleBitmap, particles.get(0).getColor());

            for (Particle particle : particles) {

                // Scale 1.5 and rotation both pivot on the particle position, which becomes the
                // bitmap's top-left corner after the translate.
                matrix.setTranslate(particle.x, particle.y);
                matrix.postScale(1.5f, 1.5f, particle.x, particle.y);
                matrix.postRotate(particle.getRotation(), particle.x, particle.y);

                // Alpha 1 - fraction is mapped to the 0 to 255 paint range.
                paint.setAlpha((int) (particle.getAlpha() * 255));
                if (particleBitmap != null && !particleBitmap.isRecycled()) {
                    canvas.drawBitmap(particleBitmap, matrix, paint);
                }
                matrix.reset();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawParticles(canvas);
    }
}
