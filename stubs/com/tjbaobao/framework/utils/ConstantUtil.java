// Replacement for the tjbaobao framework (not served), written from the project's calls: the app's
// folders for kept images, cached images and videos. Each path ends with a separator, so callers
// append a file name, and the folder exists once returned.
package com.tjbaobao.framework.utils;


import com.tjbaobao.framework.base.BaseApplication;

import java.io.File;

public class ConstantUtil {

    public static String getImageFilesPath() {
        return folder(BaseApplication.getContext().getFilesDir(), "image");
    }

    public static String getImageCachePath() {
        return folder(BaseApplication.getContext().getCacheDir(), "image");
    }

    public static String getVideoAppPath() {
        return folder(BaseApplication.getContext().getFilesDir(), "video");
    }

    private static String folder(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
