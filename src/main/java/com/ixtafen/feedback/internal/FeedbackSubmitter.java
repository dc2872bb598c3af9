/*
 * Runs one feedback submission for a page host. start swaps the submit button for a loading
 * animation and queues a network call on its executor, keeping the Future so cancelPending or
 * finish can interrupt it. The background call posts a success or failure animation to the main
 * thread. On success it also resets the manager, sets result to 0 and runs the caller's callback
 * 1300 ms later; on failure it shows a toast and brings the button back. A successful finish stops
 * the executor and reports result to the optional listener.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

import app.sdk.ActivityProvider;
import feedbackui.BannerEvent;

public class FeedbackSubmitter {

    @NonNull
    public final BannerEvent.FeedbackInfo info;
    @NonNull
    final String key;
    @NonNull
    final FeedbackRequest request;
    final FeedbackExecutor delayer = new FeedbackExecutor();
    /**
     * LRU cache of bitmaps created with a size of 4.
     */
    final Map<String, Bitmap> cache = FeedbackUtils.createBitmapLruCache(4);
    @Nullable
    final BannerEvent.OnFinishListener listener;
    @NonNull
    final FeedbackPayload payload = new FeedbackPayload();

    Future<?> pending;
    // 1 until a submission succeeds, then 0
    public int result = 1;

    public FeedbackSubmitter(@Nullable BannerEvent.OnFinishListener listener, @NonNull BannerEvent.FeedbackInfo info, @NonNull String key, @NonNull FeedbackRequest request) {
        this.listener = listener;
        this.info = info;
        this.key = key;
        this.request = request;
        // The request takes the info's extras at construction, so every submission from this
        // instance carries them.
        request.setExtras(info.getExtras());
    }

    private void onSuccess(FeedbackAnimView animView, Runnable onFinished) {
        animView.playSuccess();
        delayer.runDelayed(1300, onFinished);
    }
    private static void onFailure(FeedbackAnimView animView, Context context) {
        animView.playFailure();
        Toast.makeText(context, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
    }
    private static void resetButton(Button button, FeedbackAnimView animView) {
        button.setVisibility(View.VISIBLE);
        animView.setVisibility(View.INVISIBLE);
    }

    private void submit(boolean autoInfo, Context context, FeedbackAnimView animView, Runnable onFinished, Button submitButton) {
        try {
            // Runs on the executor's thread. A false return and an IOException both fall through
            // to the failure path below.
            if (FeedbackRemoteClient.submitFeedback(payload, request, autoInfo, ActivityProvider.getAnalytics().getUuid())) {
                result = 0;
                FeedbackManager.getInstance().reset();
                delayer.runOnMainThread(() -> onSuccess(animView, onFinished));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        delayer.runOnMainThread(() -> onFailure(animView, context));
        // 1200 ms after a failure the animation is hidden and the button shown again, so the user
        // can retry.
        delayer.runDelayed(1200, () -> resetButton(submitButton, animView));
    }

    public void finish(boolean successfully) {
        cancelPending();
        // An unsuccessful finish only cancels the in-flight call; the executor stays usable and
        // the listener is not called.
        if (!successfully) return;
        delayer.shutdownNow();
        // The manager's stored request is dropped when there is nothing to keep: no type, details
        // not included, or neither a description nor files.
        if (request.getFeedbackType() == null || !request.isIncludeDetails() || (request.getDesc() == null && request.getFiles().isEmpty()))
            FeedbackManager.getInstance().setRequest(null);
        if (listener != null) listener.onFinish(result);
    }

    void cancelPending() {
        if (pending != null) {
            // pending is cleared before cancel, so a second call does nothing.
            Future<?> future = pending;
            pending = null;
            future.cancel(true);
        }
    }

    void start(Button button, FeedbackAnimView animView, Runnable whenSuccess, boolean autoInfo) {
        button.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.playLoading();
        Context context = animView.getContext().getApplicationContext();
        // Read before the task is queued. When the request has no package type, the manager's
        // request is cleared at once, while this submitter still holds its own reference.
        boolean removeRequest = request.getPackageType() == null;
        pending = delayer.submitTask(() -> submit(autoInfo, context, animView, whenSuccess, button));
        if (removeRequest) FeedbackManager.getInstance().setRequest(null);
    }
}
