/*
 * Builds the application-wide set of SDK controllers through default constructor arguments. Each
 * default may read parameters declared before it, so the parameter order is also the order of
 * construction. One coroutine scope, thread assert, JS engine, network controller and platform
 * data are handed to many of the controllers, so they share that state. The error capture
 * controller is registered with the JS engine and the thread assert as soon as it is built. The
 * three create methods then build per-activity components, each getting the shared scope or, for
 * ad activities, an AdModule built around the passed application module.
 */
package sdk.bridge

import activity.ActivityComponent
import activity.ActivityComponentImpl
import activity.AdActivityComponent
import activity.AdActivityComponentImpl
import activity.RequiredInfoActivityComponent
import activity.RequiredInfoActivityComponentImpl
import ads.AdContainer
import android.content.Context
import android.os.PowerManager
import bidding.BiddingController
import bidding.BiddingControllerFactory
import bus.EventBus
import com.draratix.android.sdk.api.data.o_2
import com.draratix.android.sdk.assert_.DefaultThreadAssert
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.q_2
import com.draratix.android.sdk.preload.v_2
import com.draratix.android.sdk.utility.s_2
import consent.ConsentController
import controllers.AdProgressTracking
import controllers.AdProgressTrackingFactory
import controllers.ErrorCaptureController
import controllers.ErrorCaptureControllerImpl
import app.reporting.EventController
import controllers.EventControllerFactory
import controllers.ParameterController
import datamodel.PlatformData
import datamodel.PreloadedMraidData
import datamodel.PreloadedVastData
import js.JSEngine
import js.JSEngineFactory
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.i1_2
import kotlinx.coroutines.plus
import mraid.CacheController
import mraid.MraidController
import mraid.RequestParameterManager
import mraid.RequestParameterManagerFactory
import net.JSNetworkController
import net.NetworkComponentFactory
import net.NetworkController
import placement.PlacementController
import power.PowerSaveModeListener
import power.PowerSaveModeListenerFactory
import prefs.PreferenceController
import presenter.ActivityResultListener
import presenter.AdStateTracker
import presenter.PresenterFactory
import presenter.PresenterFactoryImpl
import reporting.AdEventReporter
import startup.InitializationController
import startup.UpdateController
import trampoline.Trampoline
import ui.UiComponents
import util.AdUtility
import util.ConnectionInfo
import util.ConnectionInfoFactory
import util.ConsoleLog
import util.ConsoleLogImpl
import util.ImageCacheManager
import util.TimerController

/**
 * Application-wide module that holds the shared SDK controllers and creates the activity components.
 */
class AdSessionImpl(
    override val applicationContext: Context,
    override val distributorId: String,
    override val userId: String,
    override val scope: CoroutineScope = MainScope() + CoroutineName("DraraTixController"),
    override val threadAssert: ThreadAssert = DefaultThreadAssert(),
    override val networkController: NetworkController = com.draratix.android.sdk.network.d_2(applicationContext),
    private val connectionInfo: ConnectionInfo = ConnectionInfoFactory.create(applicationContext),
    override val platformData: PlatformData = PlatformData(applicationContext, distributorId, userId, connectionInfo = connectionInfo),
    override val jsEngine: JSEngine = JSEngineFactory.create(),
    override val errorCaptureController: ErrorCaptureController = ErrorCaptureControllerImpl(
        platformData = platformData,
        jsEngine = jsEngine,
        networkController = networkController,
        threadAssert = threadAssert,
        scope = scope
    ).also {
        (jsEngine as com.draratix.android.sdk.core.js.c_2).d(it)
        /**
         * This block runs only when the default error capture controller is used; a
         * caller-supplied controller is neither registered here nor with the JS engine. The cast
         * on the line above throws ClassCastException if the JS engine is not of that type.
         */
        threadAssert.setClientErrorController(it)
    },
    override val powerSaveModeListener: PowerSaveModeListener = PowerSaveModeListenerFactory.create(applicationContext, applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager, scope),
    override val cacheController: CacheController = com.draratix.android.sdk.preload.d_2(errorCaptureController, applicationContext, networkController, scope = scope, threadAssert = threadAssert),
    override val preloadedVastData: com.draratix.android.sdk.model.i_2 = PreloadedVastData(cacheController),
    override val initializationController: InitializationController = com.draratix.android.sdk.initialization.a_2(jsEngine, platformData, errorCaptureController, applicationContext, scope, threadAssert),
    override val mraidController: MraidController = MraidController(applicationContext, errorCaptureController = errorCaptureController, scope = scope),
    override val preferenceController: PreferenceController = com.draratix.android.sdk.preferences.b_2(applicationContext, jsEngine, scope, threadAssert),
    override val consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
    override val consentController: ConsentController = com.draratix.android.sdk.consent.a_2(jsEngine, consentStatus, scope),
    override val storageHelper: StorageHelper = q_2(applicationContext),
    localStorageController: com.draratix.android.sdk.preferences.a_2 = com.draratix.android.sdk.preferences.a_2(applicationContext, jsEngine),
    preloadedMraidData: PreloadedMraidData = PreloadedMraidData(mraidController),
    override val eventController: EventController = EventControllerFactory.create(jsEngine, distributorId, userId, platformData, errorCaptureController, networkController, threadAssert),
    override val placementController: PlacementController = com.draratix.android.sdk.placement.b_2(jsEngine, com.draratix.android.sdk.model.k_2(platformData, preloadedVastData, preloadedMraidData)),
    private val parameterController: ParameterController = com.draratix.android.sdk.analytics.n_2(applicationContext, jsEngine, platformData, preloadedVastData, preloadedMraidData, preloadedVastData, powerSaveModeListener, connectionInfo, scope),
    override val imageCacheManager: ImageCacheManager = com.draratix.android.sdk.utility.w_2(applicationContext, networkController),
    override val preloadController: v_2 = v_2(jsEngine, errorCaptureController, cacheController, mraidController, imageCacheManager, applicationContext, scope = scope),
    override val updateController: UpdateController = com.draratix.android.sdk.initialization.f_2(networkController, storageHelper, errorCaptureController),

    // Starts out null and is assigned later through the setter
    override var adContainer: AdContainer? = null,

    override val storePictureManager: com.draratix.android.sdk.utility.k0_2 = com.draratix.android.sdk.utility.l0_2(),
    override val consoleLog: ConsoleLog = ConsoleLogImpl(jsEngine),
    private val timerController: TimerController = s_2(jsEngine, scope),
    private val jsNetworkController: JSNetworkController = com.draratix.android.sdk.network.e_2(networkController, jsEngine, scope),
    override val biddingController: BiddingController = BiddingControllerFactory.create(jsEngine),
    override val requestParameterManager: RequestParameterManager = RequestParameterManagerFactory.create(jsEngine),
    override val eventBus: EventBus = com.draratix.android.sdk.bus.i_2(jsEngine, scope),
    override val presenterFactory: PresenterFactory = PresenterFactoryImpl(eventBus, jsEngine, scope)
) : ApplicationModule {

    // Each call returns a new component; only the listener and UI components change between calls,
    // while the coroutine scope is the one this session owns.
    override fun createActivityComponent(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): ActivityComponent = ActivityComponentImpl(activityResultListener, uiComponents, scope)

    // Builds per-ad objects on every call: a progress tracker, an event reporter, an ad utility, a
    // network component and a tracking object. These are bundled with the caller's arguments into
    // an AdModule, which backs the returned component. The distributor id, event controller, scope
    // and context come from the passed applicationModule, while userId and jsEngine come from this
    // instance, so the two may differ if another module is passed in.
    override fun createAdActivityComponent(
        applicationModule: ApplicationModule,
        ad: com.draratix.android.sdk.api.data.a_2,
        activityResultListener: ActivityResultListener,
        optionalParams: String?,
        placementName: String,
        catalogFrameParams: String,
        trampolineFlow: i1_2<out Trampoline>,
        adProgressTracking: AdProgressTracking,
        adStateTracker: AdStateTracker
    ): AdActivityComponent {
        // A fresh progress tracker is built for the ad; the passed-in one is not used
        val progressTracking = AdProgressTrackingFactory.create(jsEngine, applicationModule.distributorId, userId, ad.type)
        // Reports go through the passed module's event controller and run in that module's scope,
        // not necessarily this instance's.
        val eventReporter = AdEventReporter(applicationModule.eventController, applicationModule.scope)
        val adUtility = AdUtility()
        // Built from the passed module's application context on every call instead of reusing this
        // session's network controller.
        val networkComponent = NetworkComponentFactory.create(applicationModule.applicationContext)
        val tracking = com.draratix.android.sdk.tracking.f_2()
        // Arguments are positional, so their order must follow the AdModule constructor.
        // trampolineFlow and adStateTracker are passed through unchanged.
        val adModule = AdModule(
            applicationModule, ad, activityResultListener, optionalParams, placementName, catalogFrameParams,
            eventReporter, trampolineFlow, progressTracking, adUtility, networkComponent, tracking, adStateTracker
        )
        // The component only wraps the module; every per-ad dependency is reached through it.
        return AdActivityComponentImpl(adModule)
    }

    // Unlike the other create methods, the image cache, platform data and preloaded VAST data come
    // from the caller instead of this session's own fields; only the scope is supplied here.
    override fun createRequiredInfoActivityComponent(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCacheManager,
        platformData: PlatformData,
        preloadedVastData: com.draratix.android.sdk.model.i_2,
        uiComponents: UiComponents,
        requiredInformation: List<o_2>
    ): RequiredInfoActivityComponent = RequiredInfoActivityComponentImpl(
        activityResultListener,
        imageCacheManager,
        platformData,
        preloadedVastData,
        uiComponents,
        requiredInformation,
        scope
    )
}
