/*
 * Android Service that receives a package name under the extra "packageNameKey", finds the
 * matching running task in the "currentTask" cache, and starts an AppInstallCheckRunnable thread
 * to verify it over the task's experience time. A null intent, an empty name or no matching
 * running task ends with releaseTask, which asks TaskServiceHelper to release the service. A zero
 * experience time instead hands the task to ExperienceTaskHandler before releasing. While a check
 * runs, a DialogCloseReceiver listens for CLOSE_SYSTEM_DIALOGS until onDestroy unregisters it.
 */
package com.ew.sdk.task.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import e.w.AppInstallCheckRunnable;
import e.w.DialogCloseReceiver;
import e.w.ExperienceTaskHandler;
import e.w.LogUtil;
import e.w.Task;
import e.w.TaskContent;
import e.w.TaskRecorder;
import e.w.TaskServiceHelper;
import e.w.TaskUtils;

import java.util.List;

public class TaskCheckAppInstallService extends Service {
    private String tag = "TaskCheckAppInstallService";
    private Thread checkThread;
    private BroadcastReceiver dialogCloseReceiver;
    /**
     * Written only here: set to 0 at each start and to maxCheckCount + 2 = 14 in onDestroy.
     */
    private int counter = 0;
    private int maxCheckCount = 12;

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, which Android delivers when it restarts a sticky service, leads to
            // releaseTask instead of a check.
            if (intent != null) {
                String packageName = intent.getStringExtra("packageNameKey");
                LogUtil.debug(tag + " onStartCommand pkgName:" + packageName);
                startCheckTask(getApplicationContext(), packageName);
            } else {
                releaseTask(getApplicationContext());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startCheckTask(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                LogUtil.debug(tag + " packageName is null");
                releaseTask(context);
                return;
            }
            // Reset before the lookup, so each new start begins a fresh count.
            counter = 0;
            // Besides finding the task, this marks it as being checked in TaskRecorder.
            Task task = findRunningTask(packageName);
            if (task == null) {
                LogUtil.debug(tag + " task is null");
                releaseTask(context);
                return;
            }
            TaskContent content = task.getTaskContentBean();
            // The target id serves as the package name handed to the check runnable.
            String pgName = content.getTarget_id();
            long experienceTime = task.getCurTaskBranch().getExprienceTime();
            // With no time to wait, the handler deals with the task at once and the service is
            // released without starting a thread.
            if (experienceTime == 0) {
                LogUtil.debug(tag + " experience time is 0");
                ExperienceTaskHandler handler = new ExperienceTaskHandler();
                handler.handle(context, task);
                releaseTask(context);
                return;
            }
            // Clearing the reference makes the null test below true, so each valid start creates a
            // new check thread.
            if (checkThread != null) {
                checkThread = null;
            }
            // The receiver is registered once and kept across later starts until onDestroy.
            if (dialogCloseReceiver == null) {
                dialogCloseReceiver = createCloseReceiver();
                if (dialogCloseReceiver != null) {
                    IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                    registerReceiver(dialogCloseReceiver, filter);
                }
            }
            if (checkThread == null) {
                // The runnable receives this service together with the experience time, task,
                // context, package name and content.
                Runnable runnable = new AppInstallCheckRunnable(
                        this, experienceTime, task, context, pgName, content);
                checkThread = new Thread(runnable);
                checkThread.start();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void releaseTask(Context context) {
        TaskServiceHelper.getInstance().releaseService(context);
    }

    /**
     * Returns null if constructing the receiver throws, and then nothing is registered.
     */
    private BroadcastReceiver createCloseReceiver() {
        BroadcastReceiver receiver = null;
        try {
            receiver = new DialogCloseReceiver(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return receiver;
    }

    private void sleepBeforeRetry() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns the first RUNNING task whose target id matches. If the incoming name contains
     * "package:", the id gets the same prefix, so "package:com.example.app" matches target id
     * "com.example.app". A missing cache or any exception gives null.
     */
    private Task findRunningTask(String packageName) {
        try {
            List<Task> currentTasks = (List<Task>) TaskUtils.getCache("currentTask");
            if (currentTasks != null && currentTasks.size() > 0) {
                for (Task task : currentTasks) {
                    String id = task.getTaskContentBean().getTarget_id();
                    if (packageName.contains("package:")) {
                        id = "package:" + id;
                    }
                    if (packageName.equals(id)) {
                        Task.TaskState state = task.getTaskState();
                        if (Task.TaskState.RUNNING.equals(state)) {
                            TaskRecorder.markChecking(task);
                            return task;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(tag + " " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(tag + " onDestroy");
        if (checkThread != null) {
            // Sets the counter to 12 + 2 = 14 before the receiver is unregistered and the thread
            // reference is dropped.
            counter = maxCheckCount + 2;
            if (dialogCloseReceiver != null) {
                unregisterReceiver(dialogCloseReceiver);
                dialogCloseReceiver = null;
            }
            checkThread = null;
        }
        super.onDestroy();
    }
}
