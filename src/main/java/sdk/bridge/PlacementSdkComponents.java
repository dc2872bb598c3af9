/*
 * Adds one placement's values to the shared SdkDependencies. The request params, placement name,
 * user agent, custom data, state flow, callbacks, request config and ad data match the inputs of
 * createWebViewEvent, so one object of this type can supply that whole call, itself included.
 */
package sdk.bridge;

import kotlinx.coroutines.flow.Flow;

import callbacks.AdCallbacks;
import request.RequestConfig;
import request.RequestParams;
import network.PlacementTimer;
import playback.PlaybackState;
import playback.EventFlow;
import app.services.AdController;
import com.draratix.android.sdk.api.data.AdData;
import adstate.AdStateEvent;

public interface PlacementSdkComponents extends SdkDependencies {
    public abstract RequestParams getRequestParams();

    public abstract String getUserAgent();

    public abstract String getPlacementName();

    public abstract RequestConfig getRequestConfig();

    public abstract Flow<AdStateEvent> getAdStateFlow();

    public abstract EventFlow getAdEventFlow();

    public abstract AdCallbacks getAdCallbacks();

    public abstract AdController getSessionMetrics();

    public abstract PlaybackState getPlaybackState();

    public abstract PlacementTimer getPlacementTimer();

    public abstract String getCustomData();

    public abstract AdData getAdData();
}
