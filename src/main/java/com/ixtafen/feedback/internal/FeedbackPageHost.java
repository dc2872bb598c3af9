/*
 * Drives the pages of a feedback dialog by swapping start, main and finish page views inside one
 * parent and handling the close and finish buttons. On construction it restores or creates the
 * shared request in FeedbackManager and starts a background fetch of the reason list when none is
 * cached. It reopens the main page only when a saved request's type matches a cached reason. The
 * fetch runs through submitter.delayer and posts its result to the main thread; the volatile
 * destroyed flag set by release keeps late results from touching pages.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import feedback.FeedbackDialog;
import feedbackui.BannerEvent;
import r2.ZoomController;

public final class FeedbackPageHost implements View.OnClickListener {
    private final FeedbackDialog dialog;
    final List<String> types;
    private final FrameLayout pageParent;
    final ZoomController callback;
    final FeedbackSubmitter submitter;
    private volatile boolean destroyed;
    private final boolean fullScreen;
    boolean firstLaunch = true;
    private final Map<Integer, Object> pageCache = new ArrayMap<>();
    private FeedbackPageView<?> currentPage;

    public FeedbackPageHost(@NonNull FeedbackDialog dialog, @NonNull String appVersion, @NonNull String appId, @NonNull ZoomController callback,
                            @NonNull BannerEvent.FeedbackInfo listener, @Nullable BannerEvent.OnFinishListener delayer, boolean fullScreen) {
        boolean loaded = false;
        this.dialog = dialog;
        this.callback = callback;
        this.fullScreen = fullScreen;
        this.types = FeedbackUtils.getLanguageCodes(dialog.getContext());
        // findView throws a NullPointerException with a message when the dialog lacks the id, so
        // the layout must contain both the page parent and the close button.
        pageParent = findView(R.id.feedback_page_parent);

        FeedbackManager manager = FeedbackManager.getInstance();
        manager.clearCacheDir(dialog.getContext());
        manager.setMainPage(this);

        // The saved value is kept apart from the request actually used, so the restore check below
        // can tell a fresh request from one that survived an earlier dialog.
        FeedbackRequest saved = manager.getRequest();
        FeedbackRequest request = saved;
        if (request == null) {
            request = new FeedbackRequest(dialog.getContext(), appId, appVersion, null);
        }
        manager.setRequest(request);

        submitter = new FeedbackSubmitter(delayer, listener, appId, request);
        findView(R.id.feedback_close).setOnClickListener(this);
        // The reason tree is fetched only when no items are cached; any pending task is cancelled
        // before the new one is stored in its place.
        if (manager.getSelectedItems().isEmpty()) {
            submitter.cancelPending();
            submitter.pending = submitter.delayer.submitTask(() -> loadFeedbacks());
        }

        // Only a previously saved request can restore the main page
        if (saved == null || manager.getSelectedItems().isEmpty() || (saved.getFeedbackType() == null)) {
            showStartPage();
            return;
        }

        // Type is non-null here, because the check above returned early when the saved request,
        // which is this same object, had no type.
        String type = request.getFeedbackType();
        List<FeedbackReason> reasons = manager.getSelectedItems();
        // The first reason whose id equals the saved type reopens the main page, marked as coming
        // from history; with no match, the start page is shown.
        for (FeedbackReason item : reasons) {
            if (type.equals(item.getId())) {
                showMainPage(item, true, item.isCustomAllowed());
                loaded = true;
                break;
            }
        }

        if (!loaded) {
            showStartPage();
        }
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        return Objects.requireNonNull(dialog.findViewById(id), "View is null");
    }

    /**
     * Runs on the main thread; the shared list is replaced in place, and the visible page is reset
     * only while the host is alive.
     */
    private void refreshItems(List<FeedbackReason> source) {
        List<FeedbackReason> target = FeedbackManager.getInstance().getSelectedItems();
        target.clear();
        target.addAll(source);

        if (destroyed || currentPage == null) return;
        currentPage.reset();
    }

    /**
     * Runs from showPage before currentPage is swapped, so currentPage is still the outgoing page.
     * Full screen uses MATCH_PARENT; otherwise the height copies a main page, or scales a start
     * page by 1.35, e.g. 400 px becomes 540.
     */
    private void adjustFinishPage(FeedbackFinishPage page) {
        page.getFinishButton().setOnClickListener(FeedbackPageHost.this);
        if (fullScreen) {
            ViewGroup.LayoutParams params = page.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            page.setLayoutParams(params);
        } else {
            if (currentPage instanceof FeedbackMainPage) {
                ViewGroup.LayoutParams params = page.getLayoutParams();
                params.height = ((FeedbackMainPage) currentPage).getHeight();
                page.setLayoutParams(params);
            } else if (currentPage instanceof FeedbackStartPage) {
                ViewGroup.LayoutParams params = page.getLayoutParams();
                params.height = (int)(((FeedbackStartPage) currentPage).getHeight() * 1.35f);
                page.setLayoutParams(params);
            }
        }
    }

    /**
     * destroyed is checked both before and after the blocking network call. On IOException only
     * the stack trace is printed and the cached items are left untouched.
     */
    private void loadFeedbacks() {
        try {
            if (destroyed) return;
            List<FeedbackReason> items = FeedbackRemoteClient.getFeedbackTree(submitter.payload, submitter.key);
            submitter.pending = null;
            if (destroyed) return;
            submitter.delayer.runOnMainThread(() -> refreshItems(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playFinishAnimation() {
        if (!(currentPage instanceof FeedbackFinishPage)) return;
        FeedbackFinishPage page = (FeedbackFinishPage) currentPage;
        // dismiss is passed as the completion callback, so the dialog closes once the finish
        // sequence ends.
        submitter.start(page.getFinishButton(), page.getAnimView(), FeedbackPageHost.this::dismiss, false);
    }

    /**
     * Returns early when the requested layout is already showing, so repeated showMainPage calls
     * only update pageCache. Only the start page is inflated with the immediate flag set.
     */
    private <T extends FeedbackPageView<? extends View>> void showPage(@LayoutRes int layoutId, @Nullable Consumer<T> onReady) {
        if (currentPage != null && currentPage.getLayoutId() == layoutId) return;
        boolean immediate = layoutId == R.layout.feedback_page_start;
        @SuppressWarnings("unchecked")
        T nextPage = (T) FeedbackUtils.inflateView(dialog.getLayoutInflater(), pageParent, layoutId, immediate);
        if (onReady != null) {
            onReady.accept(nextPage);
        }
        FeedbackPageView<?> previous = currentPage;
        currentPage = nextPage;
        // The transition runs after currentPage is reassigned, so a re-entrant showPage during it
        // sees the new page.
        FeedbackUtils.transitionViews(previous, currentPage, pageParent);
    }

    public void release() {
        // The flag is set first so a background load still in flight stops before it posts to the
        // main thread.
        destroyed = true;
        submitter.finish(firstLaunch);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.feedback_close) {
            dismiss();
        } else if (id == R.id.feedback_finish_button) {
            playFinishAnimation();
        }
    }

    void showMainPage(@NonNull FeedbackReason categoryItem, boolean fromHistory, boolean includeCustomItem) {
        int layoutId = FeedbackMainPage.layoutResource();
        // The three arguments are stored under the layout id as an Object[], where getCachedPage
        // can retrieve them.
        pageCache.put(layoutId, new Object[] {categoryItem, fromHistory, includeCustomItem});
        showPage(layoutId, null);
    }

    void dismiss() {
        dialog.dismiss();
    }

    /**
     * The cast is unchecked, so a caller asking for the wrong type gets a ClassCastException only
     * where it uses the value.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    <T> T getCachedPage(@LayoutRes int layoutId) {
        return (T) pageCache.get(layoutId);
    }

    void hideDialog() {
        dialog.hide();
    }

    void showDialog() {
        dialog.show();
    }

    void showFinishPage() {
        showPage(FeedbackFinishPage.layoutResource(), new Consumer<FeedbackFinishPage>() {
            @Override
            public void accept(FeedbackFinishPage p) {
                adjustFinishPage(p);
            }
        });
    }

    void showStartPage() {
        showPage(FeedbackStartPage.layoutResource(), null);
    }
}
