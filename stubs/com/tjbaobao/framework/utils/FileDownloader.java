// Replacement for the tjbaobao framework (not served), written from the project's calls: fetches
// a URL over HTTP (or copies a local file or an asset) to a chosen path on a background thread,
// reports progress and success or failure, remembers where each source was saved, and can be
// stopped.
package com.tjbaobao.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.listener.OnProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    private static final String PREFS = "tjbaobao_file_downloader";
    private static FileDownloader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Set<String> running = new HashSet<>();
    /** Raised by stop(); a task started before it sees a newer value and gives up. */
    private final AtomicInteger generation = new AtomicInteger();
    private OnFileDownloadListener listener;

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public interface OnFileDownloadListener {
        void onFail(String url);

        void onSuccess(String url, String path);
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean isUrl(String src) {
        return src.startsWith("http://") || src.startsWith("https://");
    }

    /**
     * Where the source is now on disk: the file it was downloaded to, else the source itself when
     * it is no URL (a local file or an asset path), else null.
     */
    public static String getFilePath(String url) {
        if (url == null) {
            return null;
        }
        String path = prefs().getString(url, null);
        if (path != null && new File(path).exists()) {
            return path;
        }
        return isUrl(url) ? null : url;
    }

    public void setOnFileDownloadListener(OnFileDownloadListener listener) {
        this.listener = listener;
    }

    public void cleanListener() {
        listener = null;
    }

    public String download(String url, String path) {
        return download(url, path, null);
    }

    /**
     * Returns the file at once when the source is already on disk. Otherwise the source is saved
     * to path in the background, the listener is told on the main thread, and null is returned.
     */
    public String download(final String url, final String path, final OnProgressListener progressListener) {
        String local = getFilePath(url);
        if (local != null && new File(local).isFile()) {
            return local;
        }
        synchronized (running) {
            if (!running.add(url)) {
                return null;
            }
        }
        final int started = generation.get();
        executor.execute(() -> {
            boolean ok = fetch(url, path, progressListener, started);
            synchronized (running) {
                running.remove(url);
            }
            if (ok) {
                prefs().edit().putString(url, path).apply();
            }
            if (generation.get() != started) {
                return;
            }
            uiHandler.post(() -> {
                OnFileDownloadListener l = listener;
                if (l == null) {
                    return;
                }
                if (ok) {
                    l.onSuccess(url, path);
                } else {
                    l.onFail(url);
                }
            });
        });
        return null;
    }

    /** Stops the transfers under way; they report nothing. Later downloads run as usual. */
    public void stop() {
        generation.incrementAndGet();
        synchronized (running) {
            running.clear();
        }
    }

    private boolean fetch(String src, String path, OnProgressListener progressListener, int started) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        HttpURLConnection connection = null;
        boolean ok = false;
        try {
            InputStream in;
            long total;
            if (isUrl(src)) {
                connection = (HttpURLConnection) new URL(src).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (connection.getResponseCode() / 100 != 2) {
                    return false;
                }
                total = connection.getContentLength();
                in = connection.getInputStream();
            } else if (new File(src).isFile()) {
                total = new File(src).length();
                in = new FileInputStream(src);
            } else {
                in = Tools.getAssetsInputSteam(src);
                if (in == null) {
                    return false;
                }
                total = -1;
            }
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (generation.get() != started) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (progressListener != null && total > 0) {
                        progressListener.onProgress(Math.min(1f, done / (float) total), false);
                    }
                }
            }
            ok = true;
            if (progressListener != null) {
                progressListener.onProgress(1f, true);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (!ok) {
                file.delete();
            }
        }
    }

    /** Saves the source to path on the calling thread; for loaders that run off the main thread. */
    boolean fetch(String src, String path) {
        boolean ok = fetch(src, path, null, generation.get());
        if (ok) {
            prefs().edit().putString(src, path).apply();
        }
        return ok;
    }
}
