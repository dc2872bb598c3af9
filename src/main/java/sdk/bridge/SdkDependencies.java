/*
 * Shared set of components that SDK parts obtain from one object instead of building themselves.
 * Most members are getters; setCacheManager is the only mutator, and the three create methods
 * build new objects from the arguments passed in. createWebViewEvent takes a SdkDependencies
 * argument, so an implementation can pass itself to the object it builds.
 */
package sdk.bridge;

import android.content.Context;

import com.draratix.android.sdk.api.data.AdAsset;
import com.draratix.android.sdk.api.data.AdData;
import com.draratix.android.sdk.assert_.ThreadAssert;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.model.PlacementModel;
import com.draratix.android.sdk.preload.PreloadController;
import com.draratix.android.sdk.utility.PhotoSaver;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

import web.WebViewEvent;
import web.WebSession;
import web.AdContainer;

import repository.NetworkRepository;

import config.AdConfig;

import request.RequestParams;
import request.RequestConfig;

import presenter.AdPresenter;
import tracking.EventTracker;
import state.AdStateStore;
import queue.RewardManager;
import queue.AdQueue;
import events.EventBus;
import repository.PlaybackController;
import repository.PlacementRepository;
import app.keys.KeyProvider;
import app.services.BitmapSource;
import app.services.LoadableSource;
import cache.CacheManager;
import network.HttpClient;
import js.JsEngine;
import callbacks.AdCallbacks;
import app.reporting.ScriptHost;
import app.reporting.EventController;
import viewstate.ViewStateStore;
import app.payload.DeviceInfoPayload;
import request.AdBrowserController;
import adstate.AdStateEvent;

public interface SdkDependencies {
    public abstract Context getContext();
    public abstract LoadableSource getLoadableSource();
    public abstract CacheManager getCacheManager();
    /**
     * Two consent members: a data source whose calls are Kotlin suspend functions, and a
     * ConsentStatus value of the same type that SdkCoreFactory takes.
     */
    public abstract ConsentDataSource getConsentDataSource();

    public abstract HttpClient getHttpClient();
    public abstract AdQueue getAdQueue();
    public abstract PhotoSaver getPhotoSaver();

    public abstract ConsentStatus getConsentStatus();
    public abstract JsEngine getJsEngine();

    public abstract NetworkRepository getNetworkRepository();
    public abstract AdPresenter getAdPresenter();
    public abstract ScriptHost getScriptHost();

    public abstract AdBrowserController getAdBrowserController();
    /**
     * The cache manager can be replaced after construction, unlike every other component here.
     */
    public abstract void setCacheManager(CacheManager cacheManager);
    public abstract PreloadController getPreloadController();

    public abstract PlacementRepository getPlacementRepository();
    public abstract RewardManager getRewardManager();
    public abstract PlaybackController getPlaybackController();

    public abstract EventController getEventController();
    public abstract KeyProvider getKeyProvider();
    public abstract AdStateStore getAdStateStore();
    /**
     * The flow parameter takes a Flow of any AdStateEvent subtype, so the Flow<AdStateEvent> from
     * PlacementSdkComponents.getAdStateFlow fits directly.
     */
    public abstract WebViewEvent createWebViewEvent(SdkDependencies sdkDependencies, AdData adData, RequestParams requestParams, String placementName, String userAgent, String customData, Flow<? extends AdStateEvent> flow, AdCallbacks adCallbacks, RequestConfig requestConfig);

    public abstract EventTracker getEventTracker();
    public abstract BitmapSource getBitmapSource();
    /**
     * The asset list is typed List<? extends AdAsset>, so a list of any AdAsset subtype can be
     * passed, and the method cannot add elements other than null to it without a cast.
     */
    public abstract AdContainer createAdContainer(RequestParams requestParams, BitmapSource bitmapSource, DeviceInfoPayload devicePayload, PlacementModel placementModel, AdConfig adConfig, List<? extends AdAsset> adAssets);

    /**
     * The RequestParams argument is named adPlacement here but has the same type as the
     * requestParams taken by the other create methods.
     */
    public abstract WebSession createWebSession(RequestParams adPlacement, AdConfig adConfig);

    public abstract String getUserId();

    public abstract EventBus getEventBus();

    public abstract DeviceInfoPayload getDeviceInfoPayload();

    public abstract String getDistributorId();

    public abstract ViewStateStore getViewStateStore();

    public abstract ThreadAssert getThreadAssert();

    public abstract PlacementModel getPlacementModel();

    /**
     * Kotlin CoroutineScope supplied by the implementation; coroutines launched in it share its
     * lifetime and cancellation.
     */
    public abstract CoroutineScope getScope();
}
