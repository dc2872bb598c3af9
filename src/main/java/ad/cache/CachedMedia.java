/*
 * Describes one cached ad item, with its online and local media locations, checksums and ad
 * metadata, and opens its local file for playback. copyFrom copies the fields into a fresh object
 * for CacheManager.add. openCached picks the image or video path by mediaType and falls back to a
 * file looked up by checksum. It hands back a MediaDescriptor that owns the open stream until
 * close is called.
 */
package ad.cache;

import android.content.res.AssetFileDescriptor;

import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.info.Mime;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class CachedMedia {
    public String id;
    public String name;
    public String pkgName = "";
    public String onlineImgUrl;
    public String onlieImgMd5;
    public String onlineVideoUrl;
    public String onlineVideoId;
    public String onlineVideoMd5;
    public String onlineVideoCover;
    public String localImgPath;
    public String localVideoPath;
    public String clickUrl;
    public String description;
    public boolean is_download_quite = false;
    /**
     * 媒体类型,1为图片,其他为视频
     */
    public int mediaType = -1;
    public @Mime String mime;
    /**
     * Higher values come first once CacheManager.removeInstalled sorts.
     */
    public int priority = 1;

    public String ad_from = "";
    /**
     * 是否是第一个广告
     */
    public boolean is_first = false;

    //转换file的后缀名
    private String getFileExtension(){
        // Known types give a dotted extension; any other takes the part after '/', e.g. video/webm
        // gives webm. A null mime makes the string switch throw NullPointerException.
        switch (mime){
            case "image/jpeg":
                return ".jpg";
            case "image/png":
                return ".png";
            case "video/mp4":
                return ".mp4";
            default:
                return mime.split("/")[1];
        }
    }

    /**
     * Shallow field copy that returns this for chaining; onlineVideoCover, description, is_first
     * and cache_from are not copied, so the copy keeps their defaults.
     */
    public CachedMedia copyFrom(CachedMedia v) {
        this.priority = v.priority;
        this.pkgName = v.pkgName;
        this.name = v.name;
        this.onlineVideoUrl = v.onlineVideoUrl;
        this.id = v.id;
        this.onlineImgUrl = v.onlineImgUrl;
        this.localVideoPath = v.localVideoPath;
        this.localImgPath = v.localImgPath;
        this.clickUrl = v.clickUrl;
        this.is_download_quite = v.is_download_quite;
        this.onlineVideoId = v.onlineVideoId;
        this.mediaType = v.mediaType;
        this.ad_type = v.ad_type;
        this.ad_from = v.ad_from;
        this.mime = v.mime;
        this.onlineVideoMd5 = v.onlineVideoMd5;
        this.onlieImgMd5 = v.onlieImgMd5;
        this.cacheKey = v.cacheKey;
        this.appId = v.appId;
        this.placement = v.placement;
        this.location = v.location;
        this.extra = v.extra;
        this.url = v.url;
        this.adSource = v.adSource;
        this.mimeType = v.mimeType;
        this.region = v.region;
        this.hash = v.hash;
        this.imageKey = v.imageKey;
        this.videoKey = v.videoKey;
        this.checksum = v.checksum;
        this.adUnit = v.adUnit;
        this.ready = v.ready;
        return this;
    }
    public String ad_type = "";
    // The ad card's fields (com.ixtafen.ad.card.IxtafenAdCard)
    public String cacheKey;
    public String appId;
    public String placement;
    public String location;
    public String extra;
    public String url;
    public String adSource;
    public String mimeType;
    public String region;
    public String hash;
    public String imageKey;
    public String videoKey;
    public String checksum;
    public String adUnit;
    public boolean ready;

    public static class MediaDescriptor {
        public FileDescriptor fileDescriptor;
        public long offset;
        public long length;

        public String uri;

        private FileInputStream stream = null;
        private android.content.res.AssetFileDescriptor assetDescriptor;

        public MediaDescriptor(FileInputStream inputStream, FileDescriptor desc, long start, long size, String path) {
            fileDescriptor = desc;
            offset = start;
            length = size;
            uri = "file://" + path;
            // The stream is kept because closing it invalidates fileDescriptor, so the descriptor
            // stays usable until close.
            stream = inputStream;
        }

        /**
         * The caller must call this when done; close errors are printed, not thrown.
         */
        public void close() {
            if (assetDescriptor != null) {
                try {
                    assetDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public MediaDescriptor openCached() {
        // mediaType 1 reads localImgPath, and any other value reads localVideoPath.
        File file = FileDownloader.getFile(mediaType == 1 ? localImgPath : localVideoPath);
        if (file.exists()) {
            return openFile(file);
        } else {
            IxtafenLog.i("缓存不存在,尝试找默认缓存:"+file.getName());
            // The fallback looks up a file by onlineVideoMd5 and the mime-derived extension, for
            // images too.
            File local = FileDownloader.getFileByHash(onlineVideoMd5, getFileExtension());
            if (local.exists()) {
                return openFile(local);
            } else {
                IxtafenLog.i("尝试找默认缓存（不存在）:"+local.getName());
                // When neither file exists the caller gets null.
                return null;
            }
        }
    }
    /**
     * Set by openFile to img_online or vid_online by mediaType once the file exists, even if
     * opening it then fails.
     */
    public String cache_from = "";
    public MediaDescriptor openFile(File file) {
        if (file.exists()) {
            cache_from = mediaType == 1 ?"img_online":"vid_online";
            try {
                // Ownership of the stream passes to the returned descriptor; an IOException,
                // including a missing file, yields null.
                FileInputStream inputStream = new FileInputStream(file);

                FileDescriptor fd = inputStream.getFD();

                // Offset 0 and the full file length, so the whole file is the media.
                return new MediaDescriptor(inputStream, fd, 0, file.length(), file.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public String getUrl(){
        // Returns the video URL whatever mediaType is.
        return onlineVideoUrl;
    }

    public String getName() {
        return name;
    }

    public int getMediaType() {
        return mediaType;
    }
}
