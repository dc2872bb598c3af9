package com.ixtafen.lib.ad.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAdAdapterTest {

    /** An adapter whose ads are always ready and end as soon as they are shown. */
    private static class ShowingAdapter extends EmptyAdAdapter {
        final List<String> shown = new ArrayList<>();

        @Override
        public boolean isRewardReady(Context context) {
            return true;
        }

        @Override
        public boolean isInterstitialReady(Context context) {
            return true;
        }

        @Override
        public boolean doShowVideo(Context context, SceneInfo sceneInfo) {
            shown.add("video");
            AdInfo info = new AdInfo();
            info.setType("video");
            getInternalListener().onAdRewarded(info);
            getInternalListener().onAdClosed(info, true);
            return true;
        }

        @Override
        public boolean doShowInterstitial(Context context, SceneInfo sceneInfo) {
            shown.add("interstitial");
            AdInfo info = new AdInfo();
            info.setType("interstitial");
            getInternalListener().onAdClosed(info, false);
            return true;
        }
    }

    @Test
    public void videoAndInterstitialShowTheirOwnAdAndReachTheirCaller() {
        Context context = RuntimeEnvironment.getApplication();
        ShowingAdapter adapter = new ShowingAdapter();
        IxtafenAd.setAdAdapter(adapter);
        List<String> results = new ArrayList<>();

        IxtafenAd.showVideo(context, "", (info, rewarded) -> results.add(info.getType() + ":" + rewarded));
        IxtafenAd.showInterstitial(context, new SceneInfo.Builder().setMustBe(true).build(),
                info -> results.add(info.getType()));

        assertEquals(List.of("video", "interstitial"), adapter.shown);
        assertEquals(List.of("video:true", "interstitial"), results);
    }
}
