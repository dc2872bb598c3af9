/*
 * Holds process-wide feedback state in one lazily created instance: the current request, the
 * fetched list of selectable reasons, a history list, and weak references to pages on screen. A
 * page host reads the saved request and selected items on construction to decide whether to
 * restore an earlier page. The image cache directory is wiped at most once per instance, on the
 * first clearCacheDir call.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackManager {
    private FeedbackRequest request;
    private boolean initialized;
    String pendingTag;

    /**
     * Works depth-first, deleting children before their directory, because File.delete does not
     * remove a non-empty directory; if listFiles returns null, only the directory itself is
     * attempted, and every delete result is ignored.
     */
    private static void deleteRecursively(File directory) {
        if (!directory.exists()) return;
        File[] items = directory.listFiles();
        if (items != null) {
            for (File item: items) {
                if (item.isDirectory()) {
                    deleteRecursively(item);
                } else {
                    item.delete();
                }
            }
        }

        directory.delete();
    }

    /**
     * The initialized flag makes this one-shot, so a second host built later keeps images already
     * attached to a restored request.
     */
    void clearCacheDir(@NonNull Context context) {
        if (initialized) return;
        initialized = true;
        deleteRecursively(FeedbackUtils.getImagesDir(context));
    }

    @Nullable
    FeedbackPageHost getMainPage() {
        return mainPageRef == null ? null : mainPageRef.get();
    }

    @Nullable
    FeedbackTipsListener getTipsPage() {
        return tipsPageRef == null ? null : tipsPageRef.get();
    }

    /**
     * A weak reference keeps the manager from holding the dialog's host alive; passing null drops
     * the reference.
     */
    void setMainPage(@Nullable FeedbackPageHost page) {
        if (page == null) {
            mainPageRef = null;
        } else {
            mainPageRef = new WeakReference<>(page);
        }
    }

    private WeakReference<FeedbackPageHost> mainPageRef;
    private WeakReference<FeedbackTipsListener> tipsPageRef;
    /**
     * The same list object is handed out by getSelectedItems and refilled in place by the host, so
     * callers always see the live contents.
     */
    private final List<FeedbackReason> selectedItems = new ArrayList<>();
    private final List<FeedbackReason> historyItems = new ArrayList<>();

    private FeedbackManager() {}

    @NonNull
    public static FeedbackManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * Only the request is cleared; the reason lists, page references and cache flag stay as they
     * are.
     */
    public void reset() {
        setRequest(null);
    }

    @Nullable
    FeedbackRequest getRequest() {
        return request;
    }

    public boolean isReady() {
        return !selectedItems.isEmpty() && (request != null);
    }

    @NonNull
    public List<FeedbackReason> getSelectedItems() {
        return selectedItems;
    }

    @NonNull
    public List<FeedbackReason> getHistoryItems() {
        return historyItems;
    }

    void setRequest(@Nullable FeedbackRequest r) {
        request = r;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static final class ManagerHolder {
        static final FeedbackManager INSTANCE = new FeedbackManager();
    }
}
