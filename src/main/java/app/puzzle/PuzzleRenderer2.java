/*
 * Turns a saved puzzle game into an MP4 replay video. The constructor reads the stored game by
 * code, counts its pieces, resolves the image paths and picks an even-sized canvas through
 * computeSize, then hands the code to a PuzzleRenderer whose frames come back through
 * FrameCallback. start2 runs renderVideo on a new thread, which decodes the images and watermark,
 * opens a VideoEncoder, writes one opening frame of the original image and starts the renderer.
 * FrameCallback copies each progress bitmap into an encoder frame, holds the last picture,
 * finishes the file and reports progress to the RenderListener.
 */
package app.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;

import app.model.RenderParams;
import app.score.GameConfigDao;
import app.score.ImageDao;

import com.ixtafen.puzzle.entity.game.PuzzleConfigInfo;
import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.entity.BitmapConfig;
import com.tjbaobao.framework.utils.ConstantUtil;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.FileDownloader;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;
import com.tjbaobao.framework.utils.ValueTools;

import java.util.ArrayList;

public class PuzzleRenderer2 {
    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * A tenth of the heap limit in bytes, e.g. 268435456 / 10 = 26843545; sizeOf counts bytes, so
     * this is the cache's byte budget.
     */
    private static final int cacheSize = maxMemory / 10;

    private VideoEncoder encoder;
    private ArrayList<PuzzleGroupInfo> groups = new ArrayList<>();
    private RenderListener listener;
    private int outputWidth = 1080;
    private int outputHeight = 0;
    private Bitmap originalBitmap;
    private Bitmap photoBitmap;
    private BitmapConfig bitmapConfig = null;
    private int pieceCount = 0;
    private String outputPath;

    /**
     * Gap between the watermark and the right edge; the gap to the bottom edge is three times
     * this.
     */
    int watermarkMargin = Tools.dpToPx(8);
    Bitmap watermark;
    private PuzzleRenderer drawer = new PuzzleRenderer();
    /**
     * Read once at construction; when true, no frame gets the watermark.
     */
    boolean removeWatermark = GameConfig.isSubscribe();
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (evicted) {
                if (oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            if (value != null && !value.isRecycled()) {
                return value.getByteCount();
            }
            return 0;
        }
    };

    private int speed = 0;
    private int columns;
    private int rows;
    private int canvasWidth;
    private int canvasHeight;
    private String originalPath;
    private String photoPath;

    /**
     * Probes the device encoder by opening one at the size computeSize picks for the photo and
     * writing a single empty frame to a test file. Any exception from create, beginFrame or
     * endFrame gives false; an exception from finish is ignored and still gives true.
     */
    public static boolean canEncodeVideo(String photoPath) {
        int[] result = computeSize(photoPath);
        VideoEncoder encoder = null;
        String outputPath = ConstantUtil.getVideoAppPath() + "test.mp4";
        try {
            encoder = VideoEncoder.create(outputPath, result[0], result[1]);
            final Canvas canvas = encoder.beginFrame();
            encoder.endFrame(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            encoder.finish();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * photoPath, which computeSize below needs, is set only when a record exists for code.
     */
    public PuzzleRenderer2(String code, String outputPath) {
        this.outputPath = outputPath;
        RenderParams params = GameConfigDao.findByCode(code);
        if (params != null) {
            PuzzleConfigInfo puzzleConfigInfo = (PuzzleConfigInfo) ValueTools.getObject(params.getConfigData());
            if (puzzleConfigInfo != null) {
                groups = puzzleConfigInfo.getPuzzleGroupHistoryList();
                // Each recorded group has its edge reset to (0, 0), and pieceCount sums the pieces
                // over all groups, e.g. groups of 3 and 5 pieces give 8.
                for (PuzzleGroupInfo group : groups) {
                    group.setEdge(0, 0);
                    for (PuzzleSubInfo piece : group.values()) {
                        pieceCount++;
                    }
                }
            }
            columns = params.getPuzzleRow();
            rows = params.getPuzzleCol();
            originalPath = params.getIndexPath();
            // Throws if no image record exists for the stored image code.
            photoPath = ImageDao.findByCode(params.getImageCode()).getPath();
            photoPath = FileDownloader.getFilePath(photoPath);
            originalPath = FileDownloader.getFilePath(originalPath);

            bitmapConfig = ImageUtil.getBitmapConfig(photoPath);
        }
        int[] result = computeSize(photoPath);
        outputWidth = result[0];
        outputHeight = result[1];

        canvasWidth = outputWidth;
        canvasHeight = outputHeight;

        // The renderer draws at canvasWidth in fast mode; its callback must be in place before
        // start2 leads to drawer.start.
        drawer.setBaseWidth(canvasWidth).setFastMode().load(code);
        drawer.setCallback(new FrameCallback());

    }

    /**
     * Keeps its draw rectangles across calls, so every progress bitmap is drawn as if it had the
     * size of the first.
     */
    private class FrameCallback implements PuzzleRenderer.RenderCallback {
        Rect srcRect = null;
        RectF dstRect = null;
        int frameCount = 0;

        @Override
        public void onProgress(Bitmap bitmap, float percent) {
            // encoder stays null until renderVideo has opened it and is reset to null on failure,
            // so frames arriving then are dropped.
            if (encoder == null) {
                return;
            }
            // Built from the first bitmap only: its full area maps onto the full canvas.
            if (srcRect == null) {
                srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                dstRect = new RectF(0, 0, canvasWidth, canvasHeight);
            }
            Canvas canvas = encoder.beginFrame();
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);

            if (!removeWatermark) {
                // With an 8 dp margin the watermark sits 8 dp from the right edge and 24 dp from
                // the bottom.
                canvas.drawBitmap(watermark, canvasWidth - watermark.getWidth() - watermarkMargin,
                        canvasHeight - watermark.getHeight() - watermarkMargin * 3, null);
            }
            encoder.endFrame(canvas);

            if (listener != null) {
                // Capped at 0.99 so the value 1 reaches the listener only from onComplete, after
                // the file is finished.
                if (percent >= 1) {
                    percent = 0.99f;
                }
                listener.onProgress(percent);
            }
            frameCount++;
        }

        @Override
        public void onComplete(Bitmap bitmap) {
            if (encoder == null) {
                return;
            }
            // If no frame has arrived through onProgress, srcRect is still null and the whole
            // bitmap is scaled to the canvas.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (dstRect == null) {
                    dstRect = new RectF(0, 0, canvasWidth, canvasHeight);
                }
                // hold the final image for a few extra frames
                for (int i = 0; i < 20; i++) {
                    // Twenty frames at the encoder's 100 ms timestamp step hold the last image for
                    // about two seconds; a null or recycled bitmap adds no frames.
                    Canvas canvas = encoder.beginFrame();
                    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                    if (!removeWatermark) {
                        canvas.drawBitmap(watermark, canvasWidth - watermark.getWidth() - watermarkMargin,
                                canvasHeight - watermark.getHeight() - watermarkMargin * 3, null);
                    }
                    encoder.endFrame(canvas);
                }
            }

            // finish drains the rest of the stream and releases the encoder, so no frame may be
            // written after it.
            if (encoder != null) {
                encoder.finish();
            }
            if (listener != null) {
                listener.onProgress(1);
            }
        }
    }


    /**
     * Order matters: the watermark is decoded before drawer.start lets callbacks draw it, and the
     * opening frame goes in before the renderer's first frame. On any exception encoder is set to
     * null so later callbacks do nothing, and the listener gets onError on the thread running this
     * method.
     */
    private void renderVideo() {
        try {
            originalBitmap = ImageUtil.compressImage(originalPath, outputWidth, outputHeight);
            photoBitmap = ImageUtil.compressImage(photoPath, outputWidth, outputHeight);
            watermark = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.watermark);

            encoder = VideoEncoder.create(outputPath, canvasWidth, canvasHeight);
            drawFrame(encoder, canvasWidth, canvasHeight);
            drawer.start();
        } catch (Exception e) {
            encoder = null;
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Writes one frame of originalBitmap stretched over width by height through drawFilter, so the
     * scaling is smoothed, plus the watermark unless removed.
     */
    private void drawFrame(VideoEncoder encoder, int width, int height) {
        RectF rectF = new RectF(0, 0, width, height);
        Paint paint = new Paint();
        paint.setAlpha(40);
        Bitmap watermark = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.watermark);
        int offsetXY = Tools.dpToPx(8);
        for (int i = 0; i < 1; i++) {
            Canvas canvas = encoder.beginFrame();
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(originalBitmap, new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), rectF, null);
            if (!removeWatermark) {
                canvas.drawBitmap(watermark, width - watermark.getWidth() - offsetXY, height - watermark.getHeight() - offsetXY * 3, null);
            }
            encoder.endFrame(canvas);
        }
    }

    /**
     * Fits the photo's proportions to the screen, caps the long side at 1920 and rounds both sides
     * up to even. A landscape 4000 × 3000 photo on a 1080 × 2340 screen first gets width 2340 and
     * height 1755; 1755 exceeds 1080, so height becomes 1080 and width 4000 × 1080 / 3000 = 1440,
     * giving 1440 × 1080. A square photo takes the screen width, capped at 1920.
     */
    private static int[] computeSize(String photoPath) {
        String originalPath = photoPath;
        // Requires a non-null path; only http and https addresses are mapped to their local file
        // before the header is read.
        if (originalPath.indexOf("http://") == 0 || originalPath.indexOf("https://") == 0) {

            originalPath = FileDownloader.getFilePath(originalPath);
        }
        BitmapConfig bitmapConfig = ImageUtil.getBitmapConfig(originalPath);
        int maxWidth = 1920;
        int maxHeight = 1920;

        int canvasWidth = maxWidth;
        int canvasHeight = maxHeight;
        if (bitmapConfig.getWidth() > bitmapConfig.getHeight()) {
            canvasWidth = DeviceUtil.getScreenHeight();
            canvasHeight = bitmapConfig.getHeight() * canvasWidth / bitmapConfig.getWidth();
            if (canvasHeight > DeviceUtil.getScreenWidth()) {
                canvasHeight = DeviceUtil.getScreenWidth();
                canvasWidth = bitmapConfig.getWidth() * canvasHeight / bitmapConfig.getHeight();
            }
            if (canvasWidth > maxWidth) {
                canvasWidth = maxWidth;
                canvasHeight = bitmapConfig.getHeight() * canvasWidth / bitmapConfig.getWidth();
            }
        } else {
            if (bitmapConfig.getWidth() < bitmapConfig.getHeight()) {
                canvasHeight = DeviceUtil.getScreenHeight();
                canvasWidth = canvasHeight * bitmapConfig.getWidth() / bitmapConfig.getHeight();
                if (canvasWidth > DeviceUtil.getScreenWidth()) {
                    canvasWidth = DeviceUtil.getScreenWidth();
                    canvasHeight = canvasWidth * bitmapConfig.getHeight() / bitmapConfig.getWidth();
                }
                if (canvasHeight > maxHeight) {
                    canvasHeight = maxHeight;
                    canvasWidth = canvasHeight * bitmapConfig.getWidth() / bitmapConfig.getHeight();
                }
            } else {
                canvasWidth = Math.min(DeviceUtil.getScreenWidth(), maxWidth);
                canvasHeight = canvasWidth;
            }
        }
        // the encoder needs even dimensions
        if (canvasWidth % 2 != 0) {
            canvasWidth++;
        }
        if (canvasHeight % 2 != 0) {
            canvasHeight++;
        }
        return new int[]{canvasWidth, canvasHeight};
    }

    /**
     * Adds anti-aliasing and bitmap filtering to every draw on a canvas that uses it, clearing no
     * flags.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Passed on to the renderer as its mode; the speed field is only stored.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        drawer.setMode(speed);
    }

    /**
     * Returns at once while renderVideo runs on a fresh thread; set the listener first to hear
     * about errors.
     */
    public void start2() {
        new Thread() {
            @Override
            public void run() {
                renderVideo();
            }
        }.start();
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    /**
     * onProgress gets values below 1 while frames are written and exactly 1 once the video file is
     * finished; onError means setup in renderVideo failed.
     */
    public interface RenderListener {
        void onProgress(float percent);

        void onError();
    }
}
