/*
 * Service that owns one static checker thread and a static list of tasks to verify after the user
 * opens them. The static entry points queue a task and wake the thread, or start the service when
 * no thread exists. checkAllTasks sleeps for each task's experience time, then checkTaskByType
 * picks a check from the task type and the SDK level. A passing task goes to completeTask, which
 * marks it COMPLETED, reports and records it, shows the reward through TaskShowMsg and removes it
 * from the list; many failing checks remove it without a reward. When the list is empty the thread
 * waits on its own monitor until notifyCheckThread wakes it. All state is static, shared across
 * service instances and cleared in onDestroy.
 */
package com.ew.sdk.task.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.ew.sdk.task.ui.TaskShowMsg;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import e.w.CheckTasksRunnable;
import e.w.LogUtil;
import e.w.Task;
import e.w.TaskBranch;
import e.w.TaskInit;
import e.w.TaskManager;
import e.w.TaskRecorder;
import e.w.TaskServiceHelper;
import e.w.TaskStatistics;
import e.w.TaskUtils;
import e.w.TopActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskCheckService extends Service {
    /**
     * Identifies the checker: the loop in checkAllTasks runs only while the current thread equals
     * this field, so setting it to null ends the loop at its next test.
     */
    public static Thread checkThread;
    /**
     * Copy-on-write, so the checker iterates a snapshot while other threads add or remove entries,
     * and removals during a pass do not throw.
     */
    private static CopyOnWriteArrayList<Task> checkTasks;
    /**
     * Activity that receives the reward callback; when it is null, completeTask falls back to
     * TopActivity.activity.
     */
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // One thread per process while the static reference is set; a later onCreate reuses
            // it.
            if (checkThread == null) {
                LogUtil.debug("TaskCheckService start service thread");
                Runnable runnable = new CheckTasksRunnable(this);
                checkThread = new Thread(runnable);
                checkThread.start();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 当开启activity时,添加定时检查任务
     */
    public static void addCheckTask(Context context, Task task) {
        LogUtil.debug("TaskCheckService addCheckTask context");
        try {
            // TaskInit.prepare and releaseService run on every call, even when the task is skipped
            // afterwards.
            TaskInit.prepare();
            TaskServiceHelper.getInstance().releaseService(context);
            TaskBranch branch = task.getCurTaskBranch();
            // Tasks whose branch is verified by the app itself are never queued here.
            if (branch != null && branch.isVerificationByApp()) {
                LogUtil.debug("TaskCheckService isVerificationByApp,so not complete task!");
                return;
            }
            if (checkTasks == null) {
                checkTasks = new CopyOnWriteArrayList<Task>();
            }
            // A task whose id is already queued is ignored. When no thread exists, the task itself
            // is not added; the started service's onStartCommand fills the list from
            // TaskManager.loadTasks instead.
            if (checkThread != null) {
                List<String> ids = TaskManager.getInstance().getTaskIds(checkTasks);
                if (ids != null && ids.size() > 0 && ids.contains(task.getId())) {
                    return;
                }
                checkTasks.add(task);
                notifyCheckThread();
            } else {
                TaskServiceHelper.getInstance().startService(context);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same flow as addCheckTask, but it also remembers the activity used for the reward callback.
     */
    public static void addCheckTaskForActivity(Activity activity, Task task) {
        try {
            LogUtil.debug("TaskCheckService addCheckTask activity");
            TaskInit.prepare();
            TaskServiceHelper.getInstance().releaseService(activity);
            TaskBranch branch = task.getCurTaskBranch();
            if (branch != null && branch.isVerificationByApp()) {
                LogUtil.debug("TaskCheckService isVerificationByApp,so not complete task!");
                return;
            }
            // Stored before the duplicate test, so even a duplicate call replaces the activity.
            currentActivity = activity;
            if (checkTasks == null) {
                checkTasks = new CopyOnWriteArrayList<Task>();
            }
            if (checkThread != null) {
                List<String> ids = TaskManager.getInstance().getTaskIds(checkTasks);
                if (ids != null && ids.size() > 0 && ids.contains(task.getId())) {
                    return;
                }
                checkTasks.add(task);
                notifyCheckThread();
            } else {
                TaskServiceHelper.getInstance().startService(activity);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 记录任务的定时器
     */
    private void checkAllTasks() {
        // Runs as a loop while this thread is still the checker thread. Each task sleeps for its
        // experience time before it is checked. For example, tasks of 30 s and 60 s give a pass of
        // about 90 s.
        try {
            while (Thread.currentThread() == checkThread) {
                // With nothing queued the thread blocks in waitCheckThread until notifyCheckThread
                // wakes it, then the loop tests again.
                if (checkTasks == null || checkTasks.size() <= 0) {
                    waitCheckThread();
                } else {
                    LogUtil.debug("TaskCheckService checkTasks size:" + checkTasks.size());
                    // Iterates a snapshot, so tasks added during a pass are checked on the next
                    // pass of the outer loop.
                    for (Task task : checkTasks) {
                        if (task == null) {
                            continue;
                        }
                        TaskBranch branch = task.getCurTaskBranch();
                        if (branch == null) {
                            continue;
                        }
                        long experienceTime = branch.getExprienceTime();
                        LogUtil.debug("TaskCheckService checkTask taskId:" + task.getId());
                        sleepCheckThread(experienceTime);
                        checkTaskByType(task, experienceTime);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (checkTasks == null) {
                checkTasks = new CopyOnWriteArrayList<Task>();
            }
            // Every start command appends the loaded tasks without the id check that addCheckTask
            // does.
            List<Task> tasks = TaskManager.getInstance().loadTasks(getApplicationContext());
            if (tasks != null && tasks.size() > 0) {
                checkTasks.addAll(tasks);
                // onCreate runs before onStartCommand, so the thread normally exists here and only
                // needs waking.
                if (checkThread != null) {
                    notifyCheckThread();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 根据任务的类型来判断任务是否完成
     *
     * @param experienceTime 体验时间(s)
     */
    private void checkTaskByType(Task task, long experienceTime) {
        try {
            LogUtil.debug("TaskCheckService start to check task....");
            if (task.getTaskContentBean() == null) {
                removeCheckTask(task, false);
                return;
            }
            // Dispatch: missing content, an empty type or an unknown type is removed without
            // reward; "share" completes at once; the other types go to their own check.
            String tasktype = task.getTaskContentBean().getTasktype();
            if (TextUtils.isEmpty(tasktype)) {
                removeCheckTask(task, false);
            } else if ("share".equals(tasktype)) {
                checkShareTask(task);
            } else if ("web".equals(tasktype)) {
                checkWebTask(task, experienceTime);
            } else if ("app".equals(tasktype)) {
                checkAppTask(task, experienceTime);
            } else if ("follow".equals(tasktype)) {
                checkFollowTask(task, experienceTime);
            } else if ("shop".equals(tasktype)) {
                checkShopTask(task, experienceTime);
            } else if ("read".equals(tasktype)) {
                checkReadTask(task, experienceTime);
            } else {
                removeCheckTask(task, false);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 分享任务，则默认为已完成
     */
    private void checkShareTask(Task task) {
        completeTask(task);
    }

    private void checkFollowTask(Task task, long experienceTime) {
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // Above API 23 every type goes straight to checkRecentTask. At 23 or below, the
            // browser package is tried first, then the target package. If neither is installed,
            // the task stays queued for the next pass.
            if (sdkVersion > 23) {
                checkRecentTask(task, experienceTime);
            } else {
                String currentPkg = task.getRealBrowser();
                boolean isInstalled = TaskUtils.isPackageInstalled(getApplication(), currentPkg);
                if (isInstalled) {
                    checkBrowserPage(task, currentPkg, experienceTime);
                } else {
                    String targetApp = task.getTaskContentBean().getTarget_pkgname();
                    boolean isAppInstalled = TaskUtils.isPackageInstalled(getApplication(), targetApp);
                    if (isAppInstalled) {
                        checkBrowserPage(task, targetApp, experienceTime);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void checkReadTask(Task task, long experienceTime) {
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            if (sdkVersion > 23) {
                checkRecentTask(task, experienceTime);
            } else {
                String currentPkg = task.getRealBrowser();
                // Unlike follow and shop, an empty browser name is skipped, and a task with
                // neither package installed is removed.
                if (!TextUtils.isEmpty(currentPkg) && TaskUtils.isPackageInstalled(getApplication(), currentPkg)) {
                    checkBrowserPage(task, currentPkg, experienceTime);
                } else {
                    String targetApp = task.getTaskContentBean().getTarget_pkgname();
                    boolean isInstalled = TaskUtils.isPackageInstalled(getApplication(), targetApp);
                    if (isInstalled) {
                        checkBrowserPage(task, targetApp, experienceTime);
                    } else {
                        removeCheckTask(task, false);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void checkShopTask(Task task, long experienceTime) {
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            if (sdkVersion > 23) {
                checkRecentTask(task, experienceTime);
            } else {
                String currentPkg = task.getRealBrowser();
                boolean isInstalled = TaskUtils.isPackageInstalled(getApplication(), currentPkg);
                if (isInstalled) {
                    checkBrowserPage(task, currentPkg, experienceTime);
                } else {
                    String targetApp = task.getTaskContentBean().getTarget_pkgname();
                    boolean isAppInstalled = TaskUtils.isPackageInstalled(getApplication(), targetApp);
                    if (isAppInstalled) {
                        checkBrowserPage(task, targetApp, experienceTime);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void checkAppTask(Task task, long experienceTime) {
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            if (sdkVersion > 23) {
                checkRecentTask(task, experienceTime);
            } else {
                // App tasks use the target id, not the target package name, as the package to look
                // for.
                String targetApp = task.getTaskContentBean().getTarget_id();
                boolean isInstalled = TaskUtils.isPackageInstalled(getApplication(), targetApp);
                if (isInstalled) {
                    checkBrowserPage(task, targetApp, experienceTime);
                } else {
                    removeCheckTask(task, false);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void checkWebTask(Task task, long experienceTime) {
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            if (sdkVersion > 23) {
                checkRecentTask(task, experienceTime);
            } else {
                String currentPkg = task.getRealBrowser();
                boolean isInstalled = TaskUtils.isPackageInstalled(getApplication(), currentPkg);
                if (isInstalled) {
                    checkBrowserPage(task, currentPkg, experienceTime);
                } else {
                    // When the browser is not installed, the page check falls back to this app's
                    // own package name.
                    String packageName = getPackageName();
                    checkBrowserPage(task, packageName, experienceTime);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void checkBrowserPage(Task task, String pageName, long experienceTime) {
        try {
            if (android.os.Build.VERSION.SDK_INT > 23) {
                checkRecentTask(task, experienceTime);
                return;
            }
            // If the named page is on top, the recent-task check decides. Otherwise a zero
            // experience time still completes the task, and any other time removes it without
            // reward.
            boolean isTopPage = TaskUtils.isTopPage(getApplication(), pageName);
            if (isTopPage) {
                checkRecentTask(task, experienceTime);
            } else {
                if (experienceTime == 0) {
                    completeTask(task);
                } else {
                    LogUtil.debug("TaskCheckService current page not task page! " + pageName);
                    removeCheckTask(task, false);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void checkRecentTask(Task task, long experienceTime) {
        // A positive time requires TaskUtils.isTaskPageShown to be true for completion; zero or a
        // negative time completes at once.
        if (experienceTime > 0) {
            boolean isShown = TaskUtils.isTaskPageShown(task);
            if (isShown) {
                completeTask(task);
            } else {
                removeCheckTask(task, false);
            }
        } else {
            completeTask(task);
        }
    }

    private static void notifyCheckThread() {
        try {
            // The thread is notified only while WAITING. If it is sleeping or running, no notify
            // is needed, because the outer loop sees the non-empty list on its next pass. A null
            // thread throws here and is caught.
            Thread.State state = checkThread.getState();
            if (Thread.State.WAITING.equals(state)) {
                synchronized (checkThread) {
                    LogUtil.debug("TaskCheckService notify service thread");
                    checkThread.notify();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void waitCheckThread() {
        try {
            if (checkThread != null) {
                // Waits on the same checkThread object that notifyCheckThread locks, so a notify
                // there releases this wait.
                synchronized (checkThread) {
                    LogUtil.debug("TaskCheckService service thread is waiting");
                    checkThread.wait();
                }
            }
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void sleepCheckThread(long experienceTime) {
        try {
            // Negative times are treated as 0. Seconds become ms, so 30 sleeps 30000 ms.
            if (experienceTime < 0) {
                experienceTime = 0;
            }
            if (checkThread != null) {
                LogUtil.debug("TaskCheckService service thread is sleeping " + experienceTime + " second");
                Thread.sleep(experienceTime * 1000);
            }
        } catch (InterruptedException e) {
            // On interrupt, every queued task is removed and checkAllTasks is entered again on the
            // same thread. Its loop returns at once when checkThread no longer refers to this
            // thread, as after onDestroy.
            try {
                LogUtil.debug("TaskCheckService interrupted check thread");
                if (checkTasks != null && checkTasks.size() > 0) {
                    for (Task task : checkTasks) {
                        LogUtil.debug("TaskCheckService remove check task array");
                        checkTasks.remove(task);
                    }
                    checkAllTasks();
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * 移除要定时检查的任务
     */
    private void removeCheckTask(Task task, boolean notAllRemoved) {
        // Removes the first entry whose id equals the task's id. With notAllRemoved false, each
        // non-matching iteration checks whether the list is empty and, if so, waits. completeTask
        // passes true to skip that wait.
        for (Task t : checkTasks) {
            if (t == null) {
                continue;
            }
            String taskId = task.getId();
            String id = t.getId();
            if (!TextUtils.isEmpty(id) && id.equals(taskId)) {
                LogUtil.debug("TaskCheckService task:" + task.getName() + " remove the task from check task array");
                checkTasks.remove(t);
                break;
            }
            if (!notAllRemoved) {
                if (checkTasks == null || checkTasks.size() <= 0) {
                    waitCheckThread();
                }
            }
        }
    }

    /**
     * 完成任务时判断是否发放奖励
     */
    private void completeTask(Task task) {
        try {
            Task.TaskState state = task.getTaskState();
            // Only a task that is neither COMPLETED nor CLOSE is rewarded, so completing it again
            // reports nothing.
            if (!(Task.TaskState.COMPLETED.equals(state)) && !(Task.TaskState.CLOSE.equals(state))) {
                task.setTaskState(Task.TaskState.COMPLETED);
                // The state is set to COMPLETED before the reports, so a second check during the
                // callbacks skips the task.
                TaskStatistics.reportCompleted(task);
                TaskStatistics.reportRewarded(task);
                TaskRecorder.recordComplete(task);
                if (currentActivity == null) {
                    currentActivity = TopActivity.activity;
                }
                TaskShowMsg.callbackRewards(currentActivity, task);
                if (checkTasks != null && checkTasks.size() > 0) {
                    // Passes true so that removing a completed task never puts the thread into a
                    // wait.
                    removeCheckTask(task, true);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("destroy checkService!");
        // The static references are cleared and the running thread is stopped. A new onCreate
        // may start another one.
        if (checkThread != null) {
            // The field is nulled first so that the checker's loop test fails. Interrupting
            // afterwards ends a sleep or wait in progress.
            Thread thread = checkThread;
            checkThread = null;
            thread.interrupt();
        }
        if (currentActivity != null) {
            currentActivity = null;
        }
        if (checkTasks != null) {
            // The shared list is emptied before being dropped, so any snapshot-free reader holding
            // the old reference sees no tasks.
            checkTasks.clear();
            checkTasks = null;
        }
        if (currentActivity != null) {
            currentActivity = null;
        }
    }
}
