/*
 * Exposes static methods under the module name "offer" that the page in a WebActivity calls
 * through the JS bridge. Each bridge method takes the activity and a string parameter, and either
 * returns text (usually JSON) or triggers an action. Data calls read from OfferManager,
 * TaskManager, ConfigStore and OfferStrings, while action calls hand off to OfferManager, the
 * activity or the clipboard helpers. The static startTime links gotoTaskDetial to
 * getTaskDetailData, so the later call can log how long passed since the detail was opened. Most
 * methods catch exceptions and print them, so the page sees an empty string, null or no effect
 * instead of an error.
 */
package com.ew.sdk.task.jsmodule;

import android.text.TextUtils;

import com.ew.sdk.base.utils.jsbridge.JsModule;
import com.ew.sdk.task.ui.TaskShowMsg;
import com.ew.sdk.task.ui.WebActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import e.w.ConfigStore;
import e.w.LogUtil;
import e.w.OfferManager;
import e.w.OfferStrings;
import e.w.Task;
import e.w.TaskManager;
import e.w.TaskRecorder;
import e.w.TaskUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接口方法对应html中的函数
 */
public class OfferModule implements JsModule {

    private static final String TAG = "Task_OfferModule";
    /**
     * Set in gotoTaskDetial and read in getTaskDetailData; until the first open it stays 0, so the
     * time logged before then is the whole current time in ms.
     */
    private static long startTime = 0;

    @Override
    public String getModuleName() {
        return "offer";
    }

    public static String getOfferDatas(final WebActivity activity, String params) {
        LogUtil.debug(TAG +" Zephyr 1");
        // Starts empty so that a null result or an exception gives the page "" rather than null.
        String jsonStr = "";
        try {
            OfferManager offerManager = OfferManager.getInstance();
            JSONObject object = offerManager.getOfferData(activity);
            if (object != null) {
                jsonStr = object.toString();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonStr;
    }

    public static void gotoMarket(final WebActivity activity, String params) {
        LogUtil.debug(TAG +" Zephyr 2");
    }


    public static void exit(final WebActivity activity, String params) {
        try {
            LogUtil.debug(TAG +" Zephyr 3");
            // Finishing the host activity closes the page; a null activity throws
            // NullPointerException, which the catch below absorbs.
            activity.finish();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public static void gotoTaskDetial(final WebActivity activity, String params) {
        LogUtil.debug(TAG +" Zephyr 4");
        // Nothing happens for a null activity or a null or empty parameter; the parameter goes to
        // openTaskDetail unchanged.
        if (activity != null && !TextUtils.isEmpty(params)) {
            // The time is stored before the detail opens, so the next getTaskDetailData can
            // measure the load.
            startTime = System.currentTimeMillis();
            OfferManager offerManager = OfferManager.getInstance();
            offerManager.openTaskDetail(activity, params);
        }
    }

    public static String getTaskDetailData(final WebActivity activity, String params) {
        // Elapsed time is now minus startTime; for example, opened at 1000 ms and queried at 1350
        // ms logs 350 ms.
        LogUtil.debug(TAG +" Zephyr 5, js loading time :"+ (System.currentTimeMillis() - startTime) + " ms");
        String jsonStr = null;
        try {
            OfferManager offerManager = OfferManager.getInstance();
            // If getTaskDetail returns null, toString throws NullPointerException and null is
            // returned. Only that exception is caught here, so any other reaches the bridge.
            jsonStr = offerManager.getTaskDetail(activity).toString();
        } catch (NullPointerException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonStr;
    }

    public static void gotoFollow(final WebActivity activity, String params) {
        LogUtil.debug(TAG +" Zephyr 6");
    }


    public static void startAction(final WebActivity activity, String params) {
        try {
            LogUtil.debug(TAG +" Zephyr 7");
            // Same guard as gotoTaskDetial: a null activity or empty parameter skips the call.
            if (activity != null && !TextUtils.isEmpty(params)) {
                OfferManager offerManager = OfferManager.getInstance();
                offerManager.startAction(activity,params);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void gotoOffer(final WebActivity activity, String params) {
        try {
            LogUtil.debug(TAG +" Zephyr 8:" + params);
            OfferManager offerManager = OfferManager.getInstance();
            // The parameter is only logged; openOffer receives the activity alone.
            offerManager.openOffer(activity);
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static void identifyingCode(final WebActivity activity, final String params) {
        try {
            LogUtil.debug(TAG + "验证码:" + params);
            // The parameter is echoed back unchanged to the page function identifyingCodeCallback,
            // and callJs runs on the UI thread through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.callJs("identifyingCodeCallback", params);
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    
    public static void showRuleDetailCallBack(final WebActivity activity, String params) {
        // The parameter is ignored; only the public flag on a non-null activity is set.
        if(activity != null){
            activity.isShowRuleDialog = true;
        }
    }

    public static void copyToClipboard(final WebActivity activity, String params) {
        try {
            // The parameter is a task id. If findTask returns null or the task has no current
            // branch, the resulting NullPointerException is caught and logged, and nothing is
            // copied.
            if (!TextUtils.isEmpty(params)) {
                Task task = TaskManager.getInstance().findTask(params);
                String copyStr = task.getCurTaskBranch().getDetail_copy();
                LogUtil.debug(TAG +" Zephyr copy");
                TaskUtils.copyToClipboard(activity, copyStr);
                String showMsg = OfferStrings.getCopiedMessage();
                new TaskShowMsg().showMsg(activity, showMsg);
                // Recording comes after the copy and the message, so a failure in either one skips
                // it.
                TaskRecorder.recordCopy(activity, task);
            }
        } catch (Exception e) {
            LogUtil.debug(TAG + "复制内容出错!");
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static String getHeadAttribute(final WebActivity activity, String params) {
        String jsonStr = "";
        try {
            // Unchecked cast: if the stored value is not a Map, the ClassCastException is caught
            // and "" is returned.
            Map map = (Map) ConfigStore.instance.get("headAttribute");
            JSONObject jObj = new JSONObject();
            // Without config, the defaults are the OfferStrings title and the fixed colour
            // "#DC2625", under the key spellings used here.
            if(map == null){
                jObj.put("headTitle", OfferStrings.getHeadTitle());
                jObj.put("backgroudColor", "#DC2625");
            }else{
                // Every config entry is copied as is, except "backgroudimg", whose value is handed
                // to TaskUtils.saveImage and replaced by the path it returns. Keys must be
                // Strings, or the cast fails.
                Iterator<String> it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (key.equals("backgroudimg")) {
                        String imgPath = TaskUtils.saveImage((String) map.get(key));
                        jObj.put(key, imgPath);
                        LogUtil.debug(TAG + " task title bg img:" + imgPath);
                    } else {
                        jObj.put(key, map.get(key));
                    }
                }
            }
            // These three text entries are added in both branches and overwrite any config entries
            // with the same key.
            jObj.put("earnRewards", OfferStrings.getEarnRewardsText());
            jObj.put("copyButton", OfferStrings.getCopyButtonText());
            jObj.put("headDetail", OfferStrings.getHeadDetailText());
            jsonStr = jObj.toString();
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return jsonStr;
    }
}
