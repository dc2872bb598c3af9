// Replacement for the tjbaobao framework (not served), written from the project's calls: the
// screen size in pixels, from the application's display metrics.
package com.tjbaobao.framework.utils;

import com.tjbaobao.framework.base.BaseApplication;

public class DeviceUtil {

    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
