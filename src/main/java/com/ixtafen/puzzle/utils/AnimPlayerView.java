/*
 * Image view that plays short frame animations from PNG assets. startAnim picks one of five
 * animation types by number and starts the view's timer task. The task loads each frame through an
 * LRU bitmap cache shared by every instance, posts it to the view for display and passes it to an
 * optional listener, with a 100 ms pause between frames. stopAnim sets a flag that ends the loop,
 * stops the timer and empties the shared cache.
 */
package com.ixtafen.puzzle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.LruCache;

import androidx.appcompat.widget.AppCompatImageView;

import com.tjbaobao.framework.utils.BaseTimerTask;
import com.tjbaobao.framework.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AnimPlayerView extends AppCompatImageView {
    AnimTask timerTask = null;
    boolean loop = false;
    int animType = 0;
    private boolean stopped=false;
    private OnAnimUpdateListener updateListener;
    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    private static final int cacheSize = maxMemory / 10;  //设置图片内存缓存占程序最大运行内存的1/10
    /**
     * Capacity and entry sizes are both in bytes, so a 256 MB heap limit gives about 26.8 million
     * bytes of decoded frames. Null or recycled bitmaps count as zero.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String s, Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) return 0;
            return bitmap
                    .getByteCount();
        }
    };
    /**
     * These static options are shared by all views; init() writes the same values again each time
     * a view is built.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public AnimPlayerView(Context context) {
        super(context);
        init();
    }

    public AnimPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * frameCount and pathPrefix are chosen from animType at the start of each run, while startAnim
     * and stopAnim reset frameIndex from outside.
     */
    public class AnimTask extends BaseTimerTask {
        public int frameIndex = 0;
        private int frameCount=0;
        private String pathPrefix="";
        private void showFrame(final Bitmap bitmap) {
            if(bitmap!=null&&!bitmap.isRecycled()){
                AnimPlayerView.this.setImageBitmap(bitmap);
            }
        }
        @Override
        public void run() {
            // 根据动画类型选择帧数和资源路径前缀
            switch (animType){
                case 1:
                    frameCount=8;
                    pathPrefix="zanim/loadgame/loding_";
                    break;
                case 2:
                    frameCount=2;
                    pathPrefix="zanim/click/click_";
                    break;
                case 3:
                    frameCount=1;
                    pathPrefix="zanim/click_move/click_move_";
                    break;
                case 4:
                    frameCount=4;
                    pathPrefix="zanim/zoom/zoom_";
                    break;
                case 5:
                    frameCount=9;
                    pathPrefix="zanim/move/move_";
                    break;

            }
            // An animType outside 1 to 5 keeps the previous frameCount and prefix, so the last
            // valid animation replays. Only when no valid type has run yet does the count stay 0,
            // and the task then returns without calling onFinish.
            if(frameCount==0)return;
            // Without loop, frames 0 to frameCount-1 play once; with loop, the modulo below wraps
            // the index back to 0.
            while (frameIndex < frameCount||loop) {
                frameIndex = frameIndex % frameCount;
                // %05d pads the index to five digits, so frame 7 of type 5 reads
                // zanim/move/move_00007.png.
                String path = String.format(Locale.getDefault(), "%s%05d.png", pathPrefix, frameIndex++);
                Bitmap bitmap=loadBitmap(path);
                Tools.printLog("读取图片:"+pathPrefix+","+(bitmap!=null&&!bitmap.isRecycled()));
                // The image is set through post so that it happens on the view's UI thread. The
                // listener on the next line is called directly on whatever thread runs the task.
                AnimPlayerView.this.post(() -> showFrame(bitmap));
                if (updateListener != null) updateListener.onFrame(bitmap);
                // The flag is read once per frame, after the frame is handed out, and it ends the
                // loop before the sleep.
                if(stopped)break;
                Tools.sleep(100);
            }
            // onFinish runs both after a normal end and after a stop request.
            if (updateListener != null) updateListener.onFinish();
        }
    }

    /**
     * Every constructor calls this, so each view owns its own task.
     */
    private void init() {
        timerTask = new AnimTask();
        stopped=false;
        decodeOptions.inPurgeable = true;// 内存不足时图片可被系统回收
        decodeOptions.inSampleSize = 1;
        decodeOptions.inInputShareable = true;// 需与 inPurgeable 同时设置才会有效
    }

    /**
     * The same AnimTask is restarted each time, and the index reset makes playback begin at frame
     * 0.
     */
    public void startAnim(int animType, boolean loop) {
        this.animType=animType;
        this.loop = loop;
        stopped=false;
        timerTask.frameIndex = 0;
        timerTask.startTimer();
    }

    /**
     * A miss or a recycled entry decodes the asset again. A failed decode is not cached and
     * returns null, which showFrame ignores but the listener still receives.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap==null || bitmap.isRecycled()) {
            InputStream isBitmap = Tools.getAssetsInputSteam(path);
            bitmap = BitmapFactory.decodeStream(isBitmap, null, decodeOptions);
            if (bitmap!=null) {
                bitmapCache.put(path, bitmap);
            }
            // The stream is opened and closed only on a cache miss.
            if (isBitmap != null)
                try {
                    isBitmap.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return bitmap;
    }

    public void stopAnim() {
        stopped=true;
        timerTask.stopTimer();
        timerTask.frameIndex = 0;
        // evictAll empties the static cache for every AnimPlayerView, not only this one.
        clearCache();

    }

    private void clearCache() {
        try {
            bitmapCache.evictAll();
        } catch (Exception ignored) {
        }
    }

    public OnAnimUpdateListener getOnAnimUpdateListener() {
        return updateListener;
    }

    public void setOnAnimUpdateListener(OnAnimUpdateListener listener) {
        this.updateListener = listener;
    }

    public interface OnAnimUpdateListener {
        public void onFrame(Bitmap frame);

        public void onFinish();
    }
}
