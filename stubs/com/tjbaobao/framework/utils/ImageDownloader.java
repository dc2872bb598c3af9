// Replacement for the tjbaobao framework (not served), written from the project's calls: loads an
// image from a URL (saved into the image cache folder first), a local file or an asset, scaled to
// the default size, into an ImageView, keeps it in a memory cache, tells its listener, and can be
// stopped.
package com.tjbaobao.framework.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
    private static ImageDownloader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The source each view is waiting for; a view bound again takes only its newest source. */
    private final Map<ImageView, String> requests = new WeakHashMap<>();
    private OnImageLoaderListener listener;
    private int defaultWidth;
    private int defaultHeight;
    private volatile boolean stopped = false;

    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    public interface OnImageLoaderListener {
        void onSuccess(String url, String path, Bitmap bitmap);

        void onFail(String url);

        default void onSetImageFail(String url) {
            OnImageLoaderDefaults.onSetImageFail(this, url);
        }

        default void onSetImageSuccess(String url) {
            OnImageLoaderDefaults.onSetImageSuccess(this, url);
        }
    }

    public void setOnImageLoaderListener(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    /** The size images are decoded at (at least this large); zero decodes them whole. */
    public void setDefaultImgSize(int width, int height) {
        this.defaultWidth = width;
        this.defaultHeight = height;
    }

    /** Drops the source's image from the memory cache, so the next load reads it again. */
    public void remove(String url) {
        cache.remove(url);
    }

    public boolean isStop() {
        return stopped;
    }

    /** Stops: loads under way set nothing and report nothing, until the next load. */
    public void stop() {
        stopped = true;
        synchronized (requests) {
            requests.clear();
        }
    }

    public void load(final String url, final ImageView imageView) {
        stopped = false;
        synchronized (requests) {
            requests.put(imageView, url);
        }
        Bitmap cached = cache.get(url);
        if (cached != null && !cached.isRecycled()) {
            deliver(url, FileDownloader.getFilePath(url), cached, imageView);
            return;
        }
        executor.execute(() -> {
            String path = FileDownloader.getFilePath(url);
            if (path == null) {
                String target = ConstantUtil.getImageCachePath() + UUID.randomUUID().toString();
                if (FileDownloader.getInstance().fetch(url, target)) {
                    path = target;
                }
            }
            Bitmap bitmap = path == null ? null : ImageUtil.compressImage(path, defaultWidth, defaultHeight);
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
            final String resultPath = path;
            uiHandler.post(() -> deliver(url, resultPath, bitmap, imageView));
        });
    }

    private void deliver(String url, String path, Bitmap bitmap, ImageView imageView) {
        if (stopped) {
            return;
        }
        boolean current;
        synchronized (requests) {
            current = url.equals(requests.get(imageView));
            if (current) {
                requests.remove(imageView);
            }
        }
        OnImageLoaderListener l = listener;
        if (bitmap == null) {
            if (l != null) {
                l.onFail(url);
                l.onSetImageFail(url);
            }
            return;
        }
        if (current) {
            imageView.setImageBitmap(bitmap);
        }
        if (l != null) {
            l.onSuccess(url, path, bitmap);
            if (current) {
                l.onSetImageSuccess(url);
            }
        }
    }
}
