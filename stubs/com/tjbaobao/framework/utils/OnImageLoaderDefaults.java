// Replacement for the tjbaobao framework (not served), written from the project's calls: the
// default bodies of ImageDownloader.OnImageLoaderListener's hooks for an image set into (or not
// set into) its view, which a listener's own override can call. They only log.
package com.tjbaobao.framework.utils;

public class OnImageLoaderDefaults {

    public static void onSetImageFail(ImageDownloader.OnImageLoaderListener listener, String url) {
        Tools.printLog("image not set: " + url);
    }

    public static void onSetImageSuccess(ImageDownloader.OnImageLoaderListener listener, String url) {
        Tools.printLog("image set: " + url);
    }
}
