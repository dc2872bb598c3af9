package feedbackui;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * What the opener of the feedback dialog gives it: extra details sent with each feedback, and a
 * listener told how the dialog ended (0 sent, 1 not sent).
 */
public final class BannerEvent {

    private BannerEvent() {}

    public interface FeedbackInfo {
        /**
         * May return null when the opener has no extra details.
         */
        @Nullable
        Map<String, Object> getExtras();
    }

    public interface OnFinishListener {
        void onFinish(int result);
    }
}
