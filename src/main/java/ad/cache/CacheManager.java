/*
 * Keeps cached ad media for playback and drops entries whose package is already installed on the
 * device. add copies each entry in and skips installed packages. isAvailable and isReady prune the
 * list again, sort it by descending priority and report whether anything remains. getPlayList then
 * expands the list for local replay and clears the first-ad flag.
 */
package ad.cache;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheManager {
    public boolean enable;
    public int max_count = 3;
    public int max_update_interval = 60;
    public int max_video_length = 2;
    public long local_network_limit = 3000l;
    public int local_play_count = 3;
    public String description_url;
    public List<CachedMedia> cachedItems = new ArrayList<>();
    // The ad card's settings (com.ixtafen.ad.card.IxtafenAdCard), and its name for the list
    public String label;
    public int expireSeconds;
    public int maxCount;
    public int retryLimit;
    public int repeatCount;
    public int timeoutMillis;
    /**
     * Same list object as cachedItems, so in-place changes show here but a later reassignment of
     * cachedItems would not.
     */
    public final List<CachedMedia> items = cachedItems;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case maps to false.
     */
    private Boolean isPackageInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void add(Context context, CachedMedia media) {
        if (!isPackageInstalled(context, media.pkgName)) {
            // Stored as a copy so the caller's later edits do not reach it; is_first is true only
            // when the list was empty, and duplicates are not checked.
            CachedMedia cachedMedia = new CachedMedia().copyFrom(media);
            cachedMedia.is_first = cachedItems.isEmpty();
            cachedItems.add(cachedMedia);
        }
    }

    public void addItem(Context context, CachedMedia media) {
        add(context, media);
    }

    public boolean isReady(Context context) {
        return isAvailable(context);
    }

    /**
     * 获取数据进行播放
     * @param context 应用上下文
     * @return 缓存数据列表
     */
    public List<CachedMedia> getPlayList(Context context) {
        if (cachedItems == null || cachedItems.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<CachedMedia> result = new ArrayList<>();
            //多于一条数据时,进行本地多次播放
            if (cachedItems.size() > 1) {
                for (int i = 0; i < local_play_count; i++) {
                    result.addAll(cachedItems);
                }
            }else{
                result.addAll(cachedItems);
            }

            //非第一个广告
            for (CachedMedia media : cachedItems) {
                media.is_first = false;
            }
            return result;
        }
    }

    public boolean isAvailable(Context context) {
        // A disabled manager answers false without pruning.
        if(!enable){
            return false;
        }
        removeInstalled(context);
        if (cachedItems == null||cachedItems.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 删除列表中已安装的应用,并按优先级从高到低排序
     */
    public void removeInstalled(Context context) {
        if (cachedItems == null || cachedItems.isEmpty()) {
            return;
        }
        List<CachedMedia> itemsCopy = new ArrayList<>(cachedItems);
        List<CachedMedia> newItems = new ArrayList<>();
        for (CachedMedia item : itemsCopy) {
            if (!isPackageInstalled(context, item.pkgName)) {
                newItems.add(item);
            }
        }
        // Stable descending sort: priorities 1,3,2 become 3,2,1, and ties keep their order.
        Collections.sort(newItems, (o1, o2) -> Integer.compare(o2.priority, o1.priority));
        // Refilled in place so the items alias sees the pruned order.
        cachedItems.clear();
        cachedItems.addAll(newItems);
    }

    public void updatePriority(CachedMedia cachedMedia) {
        if (cachedItems == null || cachedItems.isEmpty()) {
            return;
        }
        for (CachedMedia item : cachedItems) {
            // Every entry with this package takes the new priority; the order changes only at the
            // next removeInstalled.
            if (item.pkgName.equals(cachedMedia.pkgName)) {
                item.priority = cachedMedia.priority;
            }
        }
    }

    public String getDescriptionUrl(){
        return description_url;
    }
}
