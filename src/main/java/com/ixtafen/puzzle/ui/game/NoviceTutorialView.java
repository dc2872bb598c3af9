/*
 * Plays an on-screen tutorial one step at a time over the game screen. showStep builds a fresh
 * AnimPlayerView, sizes it and starts its animation for that step, and makes it the layout's only
 * child. dispatchDraw either shades the areas above and below the puzzle band or positions the
 * player from offsetX/offsetY, then draws an underlined skip label. A tap on the label, or a call
 * to hideStep, fades the player out and, when asked to, reset moves from step 0 to step 1 or hides
 * the view. The host sets barHeight and puzzleBgHeight, and offsetX/offsetY for the later steps.
 */
package com.ixtafen.puzzle.ui.game;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import app.puzzle.GameConfig;

import com.ixtafen.puzzle.utils.AnimPlayerView;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.Tools;

public class NoviceTutorialView extends LinearLayout {
    /**
     * Current step index, -1 until showStep runs; it picks the animation and size in
     * applyStepLayout, the branch taken in dispatchDraw and what reset does next.
     */
    private int step = -1;
    /**
     * Steps 2 and 3 clear showOverlay and set fullScreen, so dispatchDraw places the player from
     * offsetX/offsetY instead of shading bands, and onTouchEvent lets every touch through.
     */
    private boolean showOverlay = true;
    private boolean fullScreen = false;

    private AnimPlayerView animPlayer;
    private String skipText;

    /**
     * Pixel height of the band above the puzzle area and of the puzzle area itself; dispatchDraw
     * and onTouchEvent both use them to find the puzzle band, and no shading is drawn while either
     * is 0.
     */
    private int barHeight = 0;
    private float puzzleBgHeight = 0;

    /** 是否正在播放教程 */
    private boolean running = false;

    private Paint paint = new Paint();

    public NoviceTutorialView(Context context) {
        this(context, null);
    }

    public NoviceTutorialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoviceTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (context == null) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        skipText = context.getResources().getString(R.string.app_skip);
    }

    /**
     * 显示教学步骤
     *
     * @param step
     * 指定步骤
     */
    public void showStep(int step) {
        // Ignored while a step is running, so a step has to be hidden before the next can show;
        // reset depends on hideStep having cleared running to chain into step 1.
        if (!running) {
            setVisibility(VISIBLE);
            running = true;
            this.step = step;
            createPlayer();
            // 根据不同步骤计算
            applyStepLayout();
            setVisibility(VISIBLE);
            // Drops any earlier child so the new player is the only view in the layout.
            removeAllViews();
            addView(animPlayer);
        }
    }

    /**
     * 隐藏指定步骤
     *
     * @param step
     * 指定步骤
     * @param reset
     * 重置
     */
    public void hideStep(int step, boolean reset) {
        // Only the step now shown can be hidden; a different step number or an idle view does
        // nothing.
        if(!running || step != this.step) {
            return;
        }
        // Cleared before the fade starts, so showStep may run again even while the 550 ms fade is
        // still playing.
        running = false;

        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(550);
        anim.setFillAfter(true);
        animPlayer.setAnimation(anim);
        animPlayer.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without reset the faded player stays in place, its alpha held at 0 by
                // setFillAfter.
                if (reset) {
                    reset();
                }
            }
        });
    }

    /**
     * 跳过
     *
     * @param step
     * 步骤
     */
    public void skipStep(int step) {
        hideStep(step, true);
    }

    public void setBarHeight(int height) {
        barHeight = height;
    }

    public void setPuzzleBGHeight(float height) {
        puzzleBgHeight = height;
    }


    /**
     * Step values outside 0 to 3 start no animation and leave the player at wrap_content.
     */
    private void applyStepLayout() {
        LayoutParams layoutParams = (LayoutParams) animPlayer.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        switch (step) {
            case 0:
                animPlayer.startAnim(4, true);
                layoutParams.width = Tools.dpToPx(90);
                layoutParams.height = Tools.dpToPx(90);
                break;
            case 1:
                animPlayer.startAnim(5, true);
                layoutParams.width = Tools.dpToPx(180);
                layoutParams.height = Tools.dpToPx(180);
                break;
            case 2:
                showOverlay = false;
                fullScreen = true;
                animPlayer.startAnim(2, true);
                layoutParams.width = Tools.dpToPx(70);
                layoutParams.height = Tools.dpToPx(70);
                break;
            case 3:
                showOverlay = false;
                fullScreen = true;
                animPlayer.startAnim(3, true);
                layoutParams.width = Tools.dpToPx(80);
                layoutParams.height = Tools.dpToPx(80);
                break;
        }
        animPlayer.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit box around the skip label, from 50 px left of and above its text origin to 30 px
            // past the measured text width and 30 px beyond 120 dp down; skipX and skipY are set
            // in dispatchDraw, so they stay 0 until the first draw.
            if (x > skipX - 50 && y > skipY - 50 &&
                    x < skipX + skipWidth + 30 &&
                    y < skipY + Tools.dpToPx(120) + 30) {
                skipStep(step);
                // Skipping step 2 or 3 also clears the first-tip flag in GameConfig; skipping step
                // 0 or 1 changes no setting.
                switch (step) {
                    case 1:
                        break;
                    case 2:
                        GameConfig.setFirstTip(false);
                        break;
                    case 3:
                        GameConfig.setFirstTip(false);
                        break;
                }
            }
        }

        if (fullScreen) {
            return false;
        }

        // Touches inside the puzzle band return false and reach the views below, while touches
        // above or below it are consumed; with barHeight 100 and puzzleBgHeight 800, y = 500
        // passes through and y = 950 is blocked.
        return !((y > barHeight) && (y < barHeight + puzzleBgHeight));
    }

    /**
     * Anchor the host sets for steps 2 and 3; dispatchDraw adds barHeight to offsetY before
     * placing the player.
     */
    public float offsetX = 0;
    public float offsetY = 0;
    int skipX;
    int skipY;
    float skipWidth;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animPlayer == null) {
            return;
        }
        if (showOverlay) {
            // Centres the player vertically in the puzzle band while it has no horizontal shift;
            // barHeight 100, puzzleBgHeight 800 and player height 270 give 100 + 265 = 365.
            if (animPlayer.getTranslationX() == 0) {
                animPlayer.setTranslationY(barHeight + (puzzleBgHeight - animPlayer.getHeight()) / 2);
            }

            if (barHeight != 0 && puzzleBgHeight != 0) {
                // 顶部区域 //
                paint.setColor(Color.parseColor("#dd000000"));
                canvas.drawRect(0, 0, getWidth(), barHeight, paint);

                // 拼图区域 //
                paint.setColor(Color.parseColor("#33ffffff"));
                canvas.drawRect(0, barHeight, getWidth(), barHeight + puzzleBgHeight, paint);

                // 底部区域 //
                paint.setColor(Color.parseColor("#dd000000"));
                canvas.drawRect(0, barHeight + puzzleBgHeight, getWidth(), getHeight(), paint);
            }
        } else {
            if (step == 2) {
                // Widths are ints, so the halves are integer divisions; a 1080 px view and a 210
                // px player give offsetX - 435 - 105. Step 2 sets the player 20 px above offsetY +
                // barHeight, while step 3 centres it vertically on that line.
                animPlayer.setTranslationX(offsetX - (getWidth() - animPlayer.getWidth()) / 2 - animPlayer.getWidth() / 2);
                animPlayer.setTranslationY(offsetY + barHeight - 20);
            } else {
                animPlayer.setTranslationX(offsetX - (getWidth() - animPlayer.getWidth()) / 2 - animPlayer.getWidth() / 2);
                animPlayer.setTranslationY(offsetY + barHeight - animPlayer.getHeight() / 2);
            }
        }

        paint.setColor(Color.WHITE);
        paint.setTextSize(Tools.spToPx(18f));
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Label origin is 80 dp in from the right edge and 120 dp up from the bottom; these values
        // and the text width also feed the hit box in onTouchEvent.
        skipX = getWidth() - Tools.dpToPx(80);
        skipY = getHeight() - Tools.dpToPx(120);
        skipWidth = paint.measureText(skipText);
        canvas.drawText(skipText, skipX, skipY, paint);

        try {
            // Children are drawn after the shading and the label, so the player appears above
            // both.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }

    private void createPlayer() {
        // Any earlier player is hidden and released before a fresh one is built for the new step.
        if (animPlayer != null) {
            animPlayer.setVisibility(INVISIBLE);
            animPlayer = null;
        }
        animPlayer = new AnimPlayerView(getContext());
        // The player is made visible once its alpha animation to 1 ends.
        animPlayer.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animPlayer.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void reset() {
        removeAllViews();
        animPlayer.stopAnim();
        // Step 0 flows straight into step 1, and steps 1 to 3 hide the whole view; any other step
        // value leaves the view visible with no child.
        if (step == 0) {
            showStep(1);
        } else if (step == 1) {
            removeAllViews();
            setVisibility(GONE);
        } else if (step == 2) {
            removeAllViews();
            setVisibility(GONE);
            animPlayer.setVisibility(GONE);
        } else if (step == 3) {
            removeAllViews();
            setVisibility(GONE);
            animPlayer.setVisibility(GONE);
        }
    }
}
