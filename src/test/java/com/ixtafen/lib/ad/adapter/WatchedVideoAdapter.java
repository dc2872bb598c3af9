package com.ixtafen.lib.ad.adapter;

import android.content.Context;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

/** Test ad layer whose rewarded video is ready and is watched to its end when shown. */
public class WatchedVideoAdapter extends EmptyAdAdapter {
    @Override
    public boolean isRewardReady(Context context) {
        return true;
    }

    @Override
    public boolean doShowVideo(Context context, SceneInfo sceneInfo) {
        AdInfo info = new AdInfo();
        info.setType("video");
        getInternalListener().onAdClosed(info, true);
        return true;
    }
}
