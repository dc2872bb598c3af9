/* Stand-in for the ad-core library's FileDownloader (the maker's ad material cache; not in the
 * project, and an ad service is not rebuilt): it fetches nothing, so a download fails and no
 * material is cached. */
package com.ixtafen.ad.core;

import java.io.File;

public class FileDownloader {
    public static class DownloadRequest {
        public File file;
    }

    public static class DownloadResult {
        /** 2 finished, -1 failed. */
        public int status;
    }

    public interface DownloadCallback {
        void onResult(DownloadRequest request, DownloadResult result);
    }

    public void download(String url) {
    }

    public void download(String url, DownloadCallback callback) {
        DownloadRequest request = new DownloadRequest();
        request.file = getFile(url);
        DownloadResult result = new DownloadResult();
        result.status = -1;
        callback.onResult(request, result);
    }

    public static File getFile(String path) {
        return new File(path == null ? "" : path);
    }

    public static File getFileByHash(String hash, String extension) {
        return new File(hash + extension);
    }
}
