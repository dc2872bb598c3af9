package app.puzzle;

import android.app.Activity;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

import app.sdk.ActivityProvider;
import callback.AdCallback;

/**
 * Thin wrapper over IxtafenAd for the screens and dialogs; calls without a context use the one
 * ActivityProvider holds.
 */
public class AdHelper {

    /**
     * Tells whether the video was watched to its reward.
     */
    public interface VideoCallback {
        void onResult(boolean rewarded);
    }

    public static boolean hasVideo() {
        return IxtafenAd.hasVideo(ActivityProvider.getContext());
    }

    /**
     * fromBack marks a return from the background (scene "back"); mustBe skips the ad controller.
     */
    public static boolean showInterstitial(Activity activity, boolean fromBack, boolean mustBe) {
        // Without fromBack no scene id is set at all.
        SceneInfo.Builder builder = new SceneInfo.Builder().setMustBe(mustBe);
        if (fromBack) {
            builder.setSceneId("back");
        }
        return IxtafenAd.showInterstitial(activity, builder.build());
    }

    public static boolean showVideo(VideoCallback callback) {
        // No scene id is passed. The ad info is dropped, so only the rewarded flag reaches the
        // callback.
        return IxtafenAd.showVideo(ActivityProvider.getContext(), (String) null,
                (AdCallback<AdInfo>) (adInfo, rewarded) -> callback.onResult(rewarded));
    }
}
