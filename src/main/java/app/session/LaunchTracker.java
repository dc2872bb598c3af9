package app.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import prefs.PrefsStore;

import app.sdk.ActivityProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Records first-launch facts once in PrefsStore and exposes them with the current app version;
 * call loadVersionInfo before any getter, or they return null or zero.
 */
public class LaunchTracker {
    private String firstVersionName = null;
    private int firstVersionCode = 0;
    private Long firstTime = 0L;
    private String firstDate = null;
    private String firstChannel = null;
    private String uuid = null;

    private String currentVersionName = null;
    private int currentVersionCode = 0;

    private boolean isFirstLaunch = false;
    /**
     * Parses a "yyyy-MM-dd" date to epoch millis in the default time zone; a parse failure or null
     * result yields 0.
     */
    private static long parseDate(String dateString) {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        sdf.applyPattern("yyyy-MM-dd");
        Date d;
        try {
            d = sdf.parse(dateString);
            if (d != null) {
                return d.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Formats today as "yyyy-MM-dd", the same pattern parseDate reads back.
     */
    private static String currentDate() {
        Date d = new Date();
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        sdf.applyPattern("yyyy-MM-dd");
        return sdf.format(d);
    }

    /**
     * Whole days elapsed, truncated: 36 hours after first launch gives 1. If firstDate never
     * parsed, firstTime is 0 and the count runs from the epoch.
     */
    public int getActiveDays() {
        int outDays;
        long firstTime = parseDate(firstDate);
        // The stored date is midnight, so a launch late on day one still counts as day zero until
        // that midnight plus 24 hours passes.
        outDays = (int) (((System.currentTimeMillis() - firstTime) / 1000) / 3600 / 24);

        return outDays;
    }

    /**
     * Loads the installed version, then reads or seeds the first-launch record; when
     * useVersionAsFirstTime is false the first version stays 0 and "0".
     */
    public void loadVersionInfo(Context context, boolean useVersionAsFirstTime) {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
            currentVersionCode = packageInfo.versionCode;
            currentVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        long nowTime = System.currentTimeMillis();
        String nowDate = currentDate();

        // Stored keys must stay spelled exactly as written, including "chennel", or existing
        // installs lose their record.
        int fvc = PrefsStore.getInt("ixtafen_sdk_first_version_code", 0);
        String fvn = PrefsStore.getString("ixtafen_sdk_first_version_name", "0");
        String fd = PrefsStore.getString("ixtafen_sdk_first_date", "");
        String fc = PrefsStore.getString("ixtafen_sdk_first_chennel", ActivityProvider.getInstance().getChannel());
        long ft = PrefsStore.getLong("ixtafen_sdk_first_time", 0);
        // A fresh UUID is generated on every call but only persisted on first launch, so later
        // calls read the stored one.
        String uuid = PrefsStore.getString("ixtafen_sdk_uuid", UUID.randomUUID().toString());


        //db主版本号为0，认为没启动过 然后把信息都写入进去
        if (fvc <= 0) {
            isFirstLaunch = true;
            if (useVersionAsFirstTime) {
                fvc = currentVersionCode;
            }
            if (useVersionAsFirstTime) {
                fvn = currentVersionName;
            }
            fd = nowDate;
            ft = nowTime;

            PrefsStore.putInt("ixtafen_sdk_first_version_code", fvc);
            PrefsStore.putString("ixtafen_sdk_first_version_name", fvn);
            PrefsStore.putString("ixtafen_sdk_first_date", fd);
            PrefsStore.putLong("ixtafen_sdk_first_time", ft);
            PrefsStore.putString("ixtafen_sdk_first_chennel", fc);
            PrefsStore.putString("ixtafen_sdk_uuid", uuid);
        }

        firstVersionCode = fvc;
        firstVersionName = fvn;
        firstDate = fd;
        firstTime = ft;
        firstChannel = fc;
        this.uuid = uuid;
    }

    public String getFirstChannel() {
        return firstChannel;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public String getFirstVersionName() {
        return firstVersionName;
    }

    public String getLatestChannel() {
        return ActivityProvider.getChannel();
    }

    public String getVersion() {
        return currentVersionName;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    /**
     * Compares against the stored first code; after a first launch without useVersionAsFirstTime
     * this is true only if the current code is 0.
     */
    public boolean isVersionUnchanged() {
        return firstVersionCode == currentVersionCode;
    }
}
