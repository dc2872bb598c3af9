/*
 * Entry point that starts the SDK, handles privacy consent and forwards activity lifecycle calls
 * to the ad and event modules. init runs its body once per process: it sets up the provider,
 * config and event layers, then runs the consent-dependent setup (event init, ad init) straight
 * away outside China or when consent is already stored. While consent is required and not yet
 * given, host activities' onCreate, onResume and onPause are queued per activity in
 * activityPendingEvents, and agreePrivacy replays the queue of the agreeing activity after running
 * that setup. A separate application-level callback forwards lifecycle events to ActivityManager
 * whether or not consent was given.
 */
package com.ixtafen.lib.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.UmengTracker;
import callback.CallbackHelper;
import callback.ExceptionHandlerWrapper;
import callback.PrivacyCallback;
import callback.SdkListener;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.log.IxtafenLog;
import com.safedk.android.utils.Logger;

import app.event.EventManager;

import features.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lifecycle.ActivityManager;
import modules.ModuleLoader;
import prefs.PrefsStore;
import app.sdk.ActivityProvider;
import app.session.LaunchTracker;
import support.DebugTools;
import support.PrivacyDialog;
import support.PrivacyNoticeDialog;
import support.SdkInitializer;

public class IxtafenSdk {
  // Lifecycle events held back per activity until privacy is agreed
  private static final Map<Integer, List<String>> activityPendingEvents = new HashMap<>();
  /**
   * getAndSet makes the check and the set one atomic step, so concurrent init calls still run the
   * body once.
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * In-memory flag that starts true in every process and does not read the stored agreement; it
   * only limits agreePrivacy's body to one run per process.
   */
  private static boolean privacyPending = true;
  @Nullable
  private static SdkListener sdkListener;

  /**
   * Order matters: the stored agreement is set first so replayed dispatches see consent, then the
   * ad and event modules are set up before they receive the replayed lifecycle calls; only this
   * activity's queue is replayed.
   */
  public static void agreePrivacy(Activity activity) {
    if (privacyPending) {
      ActivityProvider.setPrivacyAgreed(true);
      setupAfterPrivacy(activity.getApplication());
      restorePendingLifecycle(activity);
      privacyPending = false;
    }
  }

  private static void clearLifecycle(Activity activity) {
    // Entries are keyed by identity hash rather than by the activity object, so the map holds no
    // activity references and overridden hashCode methods are ignored.
    int hashCode = System.identityHashCode(activity);
    // A destroy before consent drops the queue, so an activity that is already gone is never
    // replayed.
    activityPendingEvents.remove(hashCode);
    IxtafenLog.logSdkInfo("清除生命周期:" + activity.getClass().getName());
  }

  private static void restorePendingLifecycle(Activity activity) {
    int hashCode = System.identityHashCode(activity);
    if (activityPendingEvents.containsKey(hashCode)) {
      List<String> list = activityPendingEvents.get(hashCode);
      if (list != null) {
        for (String event : list) {
          IxtafenLog.logSdkInfo("释放并恢复生命周期:" + activity.getClass().getName() + "." + event);
          // Events replay in the order recorded, for example an activity created, resumed and
          // paused before consent replays [onCreate, onResume, onPause]; unrecognised strings fall
          // through the switch and are ignored.
          switch (event) {
            case "onCreate" -> dispatchCreate(activity);
            case "onResume" -> dispatchResume(activity);
            case "onPause" -> dispatchPause(activity);
            case "onDestroy" -> dispatchDestroy(activity);
          }
        }
      }
      // The entry is removed after the replay, so a second call for the same activity finds
      // nothing to replay.
      activityPendingEvents.remove(hashCode);
    }
  }

  private static void deferLifecycle(Activity activity, String state) {
    int hashCode = System.identityHashCode(activity);
    // The list is created on the first deferral and repeats are kept, so resume, pause, resume
    // queues three entries.
    List<String> list = activityPendingEvents.containsKey(hashCode)
            ? activityPendingEvents.get(hashCode)
            : null;
    if (list == null) list = new ArrayList<>();
    list.add(state);
    activityPendingEvents.put(hashCode, list);
    IxtafenLog.logSdkInfo("挂起生命周期:" + state);
  }

  public static void exit(Activity activity) {
    // Reports process exit to analytics only when the feature flag is on; it does not finish the
    // activity itself.
    if (FeatureFlags.isExitReportEnabled()) {
      UmengTracker.onKillProcess(activity);
    }
  }

  private static void setupAfterPrivacy(Application app) {
    IxtafenLog.logSdkInfo("同意隐私协议");
    EventManager.initEvent(app);
    IxtafenAd.init(app);
    IxtafenAd.agreePrivacy(app);
  }

  private static void dispatchCreate(Activity activity) {
    IxtafenAd.onCreate(activity);
    EventManager.onActivityCreated(activity);
  }

  private static void dispatchDestroy(Activity activity) {
    IxtafenAd.onDestroy(activity);
    EventManager.onActivityDestroyed(activity);
  }

  private static void dispatchPause(Activity activity) {
    IxtafenAd.onPause(activity);
    EventManager.onActivityPaused(activity);
  }

  public static void init(Application app) {
    if (initialized.getAndSet(true)) return;
    ActivityProvider.init(app);
    // Installed before the remaining steps so that uncaught exceptions thrown during them already
    // pass through the wrapper in debug builds.
    installCrashHandler();
    SdkLocalConfig config = ActivityProvider.getLocalConfig();
    SdkInitializer.init(app);
    ModuleLoader.load();
    ConfigManager.init(app, ActivityProvider.getConfigOptions());
    EventManager.init(app);
    // Outside China the consent-dependent setup always runs here; in China it runs only with
    // stored consent, otherwise it waits for agreePrivacy.
    if (!config.isInChina()) {
      initAfterPrivacy(app);
    } else if (ActivityProvider.isPrivacyAgreed()) {
      initAfterPrivacy(app);
    }
    LaunchTracker launchTracker = ActivityProvider.getAnalytics();
    // first_channel is written once, on first launch only; latest_channel is overwritten on every
    // init.
    if (launchTracker.isFirstLaunch()) {
      EventManager.setUserPropertyOnce("first_channel", launchTracker.getFirstChannel());
    }
    EventManager.setUserProperty("latest_channel", launchTracker.getLatestChannel());
    if (ActivityProvider.isDebug()) {
      EventManager.setUserProperty("is_debug", Boolean.TRUE);
    }
    // The listener has to be set through setSdkListener before init, or this report is skipped for
    // the current process.
    reportSdkDays();
    // Registered last, so ActivityManager does not see activity events from before init finished.
    registerLifecycleCallbacks(app);
    if (FeatureFlags.isDebugToolsEnabled()) DebugTools.install(app);
  }

  private static void dispatchResume(Activity activity) {
    IxtafenAd.onResume(activity);
    EventManager.onActivityResumed(activity);
  }

  // Notifies the listener only when the day count grew since the last stored value
  private static void reportSdkDays() {
    if (sdkListener != null) {
      int newSdk = ActivityProvider.getAnalytics().getActiveDays();
      // A default of -1 means the first report always fires: stored -1 and active days 1 notifies
      // and stores 1, then a later launch still at 1 stays silent; with no listener nothing is
      // stored, so a later listener still gets the current count.
      int oldSdk = PrefsStore.getInt("ixtafen_sdk_last_days", -1);
      if (newSdk > oldSdk) {
        sdkListener.onActiveDaysChanged(newSdk);
        PrefsStore.putInt("ixtafen_sdk_last_days", newSdk);
      }
    }
  }

  private static void installCrashHandler() {
    // Only in debug config; the previous default handler is passed into the wrapper rather than
    // discarded.
    if (ActivityProvider.getLocalConfig().isDebug()) {
      Thread.UncaughtExceptionHandler originHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandlerWrapper(originHandler));
    }
  }

  public static void onCreate(Activity activity) {
    // Deferral applies only when consent is both required and not yet given; otherwise the call is
    // dispatched at once.
    if (ActivityProvider.isPrivacyRequired() && !isAgreePrivacy()) {
      deferLifecycle(activity, "onCreate");
    } else {
      dispatchCreate(activity);
    }
  }

  public static void onDestroy(Activity activity) {
    if (ActivityProvider.isPrivacyRequired() && !isAgreePrivacy()) {
      // Before consent a destroy is not queued; it discards whatever was queued for this activity.
      clearLifecycle(activity);
    } else {
      dispatchDestroy(activity);
    }
  }

  public static void onPause(Activity activity) {
    if (ActivityProvider.isPrivacyRequired() && !isAgreePrivacy()) {
      deferLifecycle(activity, "onPause");
    } else {
      dispatchPause(activity);
    }
  }

  public static void onResume(Activity activity) {
    if (ActivityProvider.isPrivacyRequired() && !isAgreePrivacy()) {
      deferLifecycle(activity, "onResume");
    } else {
      dispatchResume(activity);
    }
  }

  public static void showAdminActivity(Context context) {
    ComponentName mCn = new ComponentName(
            context.getPackageName(),
            "com.ixtafen.lib.console.activity.IxtafenSdkActivity"
    );
    Intent intent = new Intent();
    intent.setData(Uri.parse("ew://sdk.example/main?token=YOUR_CONSOLE_TOKEN"));
    intent.setComponent(mCn);
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as the Application, start the
    // console screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Goes through the wrapper below, which logs the call and skips a null intent.
    safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
  }

  public static void showPrivacyDialog(Activity activity, PrivacyCallback callback) {
    // The policy SDK's dialog logs its popup_window and button_click events itself.
    if (FeatureFlags.isPrivacyDialogEnabled()) {
      // Accepting stores consent and replays the deferred lifecycle before the caller's onAccept
      // runs, so the caller already sees isAgreePrivacy() true; if neither flag is on, no dialog
      // appears and the callback is never invoked.
      PrivacyDialog.show(activity, new PrivacyCallback() {
        @Override
        public void onAccept() {
          IxtafenSdk.agreePrivacy(activity);
          callback.onAccept();
        }

        @Override
        public void onBackPressed() {
          callback.onBackPressed();
        }

        @Override
        public void onDisagree() {
          callback.onDisagree();
        }
      });
    } else if (FeatureFlags.isPrivacyNoticeEnabled()) {
      PrivacyNoticeDialog.show(activity, new PrivacyCallback() {
        @Override
        public void onAccept() {
          IxtafenLog.i("【showPrivacyDialog】onAccept");
          IxtafenSdk.agreePrivacy(activity);
          callback.onAccept();
        }

        @Override
        public void onDisagree() {
          callback.onDisagree();
        }

        @Override
        public void onBackPressed() {
          // Unlike the full dialog, back presses here go to CallbackHelper with this wrapper
          // instead of straight to the caller's onBackPressed.
          CallbackHelper.handleBackPressed(this);
        }
      });
    }
  }

  private static void initAfterPrivacy(Application app) {
    setupAfterPrivacy(app);
  }

  @NonNull
  public static Context attachBaseContext(Context context, Activity caller) {
    // Delegates entirely to the ad module, which supplies the context the activity should attach.
    return IxtafenAd.attachBaseContext(context, caller);
  }

  private static void registerLifecycleCallbacks(Application app) {
    // Forwards to ActivityManager regardless of consent; the started and save-instance-state
    // events are left empty.
    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

      @Override
      public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        ActivityManager.onActivityCreated(activity);
      }

      @Override
      public void onActivityStarted(@NonNull Activity activity) {
      }

      @Override
      public void onActivityResumed(@NonNull Activity activity) {
        ActivityManager.onActivityResumed(activity);
      }

      @Override
      public void onActivityPaused(@NonNull Activity activity) {
        ActivityManager.onActivityPaused(activity);
      }

      @Override
      public void onActivityStopped(@NonNull Activity activity) {
        ActivityManager.onActivityStopped(activity);
      }

      @Override
      public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {
        ActivityManager.onActivityDestroyed(activity);
      }
    });
  }

  public static SdkLocalConfig getSdkLocalConfig() {
    return ActivityProvider.getLocalConfig();
  }

  public static boolean isAgreePrivacy() {
    return ActivityProvider.isPrivacyAgreed();
  }

  public static boolean isDebug() {
    return ActivityProvider.isDebug();
  }

  public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context p0, Intent p1) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    // A null intent returns quietly without starting anything; a null context would still throw.
    if (p1 == null) {
      return;
    }
    p0.startActivity(p1);
  }

  public static void setDebug(boolean debug) {
    ActivityProvider.setDebug(debug);
  }

  /**
   * Passing null stops later active-day reports, and reportSdkDays then stores nothing.
   */
  public static void setSdkListener(@Nullable SdkListener listener) {
    sdkListener = listener;
  }
}
