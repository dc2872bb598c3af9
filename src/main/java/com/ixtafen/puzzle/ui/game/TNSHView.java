/*
 * Draws a short white particle burst wherever a touch is released. Each burst runs on its own
 * worker thread, which creates 30 particles around the tap point. For about 500 ms that thread
 * moves them by fixed velocities plus a growing downward offset, then clears them. The worker
 * thread and onDraw share the particle set, and each locks the set before touching it. A volatile
 * flag blocks a new burst until the current one has finished.
 */
package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import androidx.collection.ArraySet;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;
import java.util.Set;

public class TNSHView extends View {
    private Set<Particle> particles=new ArraySet<>();
    /**
     * Volatile because the touch handler reads it on the UI thread while the worker thread clears
     * it.
     */
    private volatile boolean burstRunning;
    private Paint paint;
    public TNSHView(Context context) {
        this(context, null);
    }

    public TNSHView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TNSHView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Locks the same set the worker thread updates, so a frame never sees a half-updated
        // particle list.
        synchronized (particles) {
            for (Particle particle : particles) {
                paint.setColor(particle.getColor());
                canvas.drawCircle(particle.getX(), particle.getY(), particle.getRadius(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(!burstRunning) {
                burstRunning=true;
                spawnParticles((int) event.getX(), (int) event.getY());
            }
        }
        // Consuming every event, including ACTION_DOWN, is what lets this view receive the later
        // ACTION_UP.
        return true;
    }

    private void spawnParticles(final int screenX, final int screenY) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                long basisTimeStamp=System.currentTimeMillis();
                for (int i = 0; i < 30; i++) {

                    // Each Random is seeded from the start time and index i, so rawX, velocityX
                    // and radius share one seed, and rawY and velocityY share another.
                    int rawX=(int) Math.sqrt(new Random(basisTimeStamp/(i+1)).nextInt(60*60));
                    int rawY=(int) new Random(new Random(basisTimeStamp).nextLong()/(i+1)).nextInt(60*60);

                    // A second square root and a parity sign give a small offset: rawX 49 becomes
                    // +7 (odd) and rawY 2500 becomes -50 (even). Horizontal spread is at most 7 px
                    // and vertical spread at most 59 px.
                    int x=(int)Math.sqrt(rawX)*((rawX%2)*2-1)+screenX;
                    int y=(int)Math.sqrt(rawY)*((rawY%2)*2-1)+screenY;

                    // Velocities are in pixels per second, since positions are later scaled by
                    // elapsed milliseconds over 1000.
                    int velocityX=new Random(basisTimeStamp/(i+1)).nextInt(960)-480;
                    // Always negative, between -3599 and -1200, so every particle starts by moving
                    // upward.
                    int velocityY=-(new Random(new Random(basisTimeStamp).nextLong()/(i+1)).nextInt(2400)+1200);

                    // An odd value keeps its sign and an even one flips: -301 stays -301, and 200
                    // becomes -200.
                    velocityX*=Math.abs(velocityX%2)*2-1;

                    // Radius ranges from 5 to 9 px.
                    int radius=5+new Random(basisTimeStamp/(i+1)).nextInt(5);

                    Particle particle=new Particle(x, y, velocityX, velocityY, radius, Color.WHITE);
                    synchronized (particles) {
                        particles.add(particle);
                    }
                }

                int duration=(int) (System.currentTimeMillis()-basisTimeStamp);
                while (duration < 500) {
                    // extra downward offset that grows with time (gravity)
                    int offsetY=duration * duration * 12 / 2000;
                    synchronized (particles) {
                        for (Particle particle : particles) {
                            int vx = particle.getVelocityX();
                            int vy = particle.getVelocityY();
                            int ox = particle.getOriginX();
                            int oy = particle.getOriginY();
                            // With vx = 300 at 250 ms, the particle sits 75 px right of its
                            // origin.
                            int x = ox + vx * duration / 1000;
                            int y = oy + vy * duration / 1000+offsetY;
                            particle.setX(x);
                            particle.setY(y);
                        }
                    }
                    postInvalidate();
                    // A 20 ms pause gives roughly 50 position updates per second.
                    SystemClock.sleep(20);
                    duration = (int) (System.currentTimeMillis() - basisTimeStamp);
                }
                // Emptying the set and resetting the flag re-enables tapping for the next burst.
                synchronized (particles) {
                    particles.clear();
                }
                postInvalidate();
                burstRunning=false;
            }
        }).start();

    }

    /**
     * Origin and velocity stay fixed, and x and y are recomputed from them on each step of the
     * burst.
     */
    private class Particle {
        private int originX;
        private int originY;
        private int x;
        private int y;

        private int velocityX;
        private int velocityY;
        private float radius;
        private int color;

        public Particle(int originX, int originY, int velocityX, int velocityY, float radius, int color) {
            this.originX = originX;
            this.originY = originY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.radius = radius;
            this.color = color;
        }

        public int getOriginX() {
            return originX;
        }

        public int getOriginY() {
            return originY;
        }

        public int getVelocityX() {
            return velocityX;
        }

        public int getVelocityY() {
            return velocityY;
        }

        public float getRadius() {
            return radius;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getColor() {
            return color;
        }
    }
}
