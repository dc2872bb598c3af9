package app.net;

import java.io.IOException;

import model.BannerEvent;

import cache.CacheStore;

/**
 * Override onProgress only when progress updates are needed.
 */
public abstract class TaskCallback {

    public abstract void onResponse(CacheStore call, BannerEvent response);

    public abstract void onFailure(CacheStore call, IOException e);

    /**
     * Does nothing unless overridden.
     */
    public void onProgress(CacheStore call, long total, long sofar) {
    }

}
