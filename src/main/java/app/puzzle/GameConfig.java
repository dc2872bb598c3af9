package app.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tjbaobao.framework.base.BaseApplication;

import java.util.TimeZone;
import java.util.UUID;

import app.model.AssetInfo;
import app.score.UserDao;

/**
 * The game's one settings store, kept in the SharedPreferences file "game_config". Every screen
 * reads and writes its settings here, so a value one screen writes is the value another reads.
 */
public class GameConfig {
    /** The daily reward list has five days; the streak starts again after the last one. */
    private static final int DAILY_REWARD_DAYS = 5;

    /**
     * Looked up on each call; the file is private to this app.
     */
    private static SharedPreferences getPrefs() {
        return BaseApplication.getContext().getSharedPreferences("game_config", Context.MODE_PRIVATE);
    }

    /** Days since the epoch in the device's time zone, so a new day starts at local midnight. */
    private static long today() {
        long now = System.currentTimeMillis();
        // The zone offset is added before the division, so the day turns at local midnight: at
        // 20:00 UTC in UTC+8 it is already the next day.
        return (now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000);
    }

    /**
     * The current user's code, which every row of the game database carries. A random one is made
     * and kept on first use, with the visitor's row in tb_user that a sign-in binds.
     */
    public static String getUserCode() {
        // Null marks first use; any stored string, even an empty one, counts as a code.
        String code = getPrefs().getString("user_code", null);
        if (code == null) {
            code = UUID.randomUUID().toString();
            // The code is kept before the visitor row is written, so later calls never insert
            // another row.
            setUserCode(code);
            AssetInfo visitor = new AssetInfo();
            visitor.setCode(code);
            UserDao.insert(visitor);
        }
        return code;
    }

    public static void setUserCode(String code) {
        getPrefs().edit().putString("user_code", code).apply();
    }

    public static int getCoin() {
        return getPrefs().getInt("coin", 0);
    }

    public static void addCoins(int coins) {
        // A negative amount takes coins away.
        getPrefs().edit().putInt("coin", getCoin() + coins).apply();
    }

    public static int getTipToolNum() {
        // A new player starts with three hints.
        return getPrefs().getInt("tip_tool_num", 3);
    }

    public static void setTipToolNum(int num) {
        getPrefs().edit().putInt("tip_tool_num", num).apply();
    }

    public static boolean isSubscribe() {
        return getPrefs().getBoolean("subscribe", false);
    }

    public static void setSubscribe(boolean subscribe) {
        getPrefs().edit().putBoolean("subscribe", subscribe).apply();
    }

    public static boolean isBuyVip() {
        return getPrefs().getBoolean("buy_vip", false);
    }

    public static void setBuyVip(boolean buyVip) {
        getPrefs().edit().putBoolean("buy_vip", buyVip).apply();
    }

    /** Free tickets for importing an own photo as a puzzle; a new user has one. */
    public static int getFreeNumber() {
        return getPrefs().getInt("free_number", 1);
    }

    public static void setFreeNumber(int number) {
        getPrefs().edit().putInt("free_number", number).apply();
    }

    public static boolean isFirstGame() {
        // True until it is set to false, so a new install counts as a first game.
        return getPrefs().getBoolean("first_game", true);
    }

    public static void setFirstGame(boolean firstGame) {
        getPrefs().edit().putBoolean("first_game", firstGame).apply();
    }

    public static boolean isFirstTip() {
        return getPrefs().getBoolean("first_tip", true);
    }

    public static void setFirstTip(boolean firstTip) {
        getPrefs().edit().putBoolean("first_tip", firstTip).apply();
    }

    public static boolean isFirstLogin() {
        return getPrefs().getBoolean("first_login", true);
    }

    public static void setFirstLogin(boolean firstLogin) {
        getPrefs().edit().putBoolean("first_login", firstLogin).apply();
    }

    public static void setLoggedIn(boolean loggedIn) {
        getPrefs().edit().putBoolean("logged_in", loggedIn).apply();
    }

    public static void setHasFacebookProfile(boolean hasProfile) {
        getPrefs().edit().putBoolean("has_facebook_profile", hasProfile).apply();
    }

    /** Vibration on snapping pieces; on until the player turns it off. */
    public static boolean isShock() {
        return getPrefs().getBoolean("shock", true);
    }

    public static void setShock(boolean shock) {
        getPrefs().edit().putBoolean("shock", shock).apply();
    }

    /** Games finished, which the ad controller takes as the level number. */
    public static int getPlayNumber() {
        return getPrefs().getInt("play_number", 0);
    }

    public static void addPlayNumber() {
        getPrefs().edit().putInt("play_number", getPlayNumber() + 1).apply();
    }

    /** How many times the shuffle confirmation was shown. */
    public static int getRandomTipCount() {
        return getPrefs().getInt("random_tip_count", 0);
    }

    public static void setRandomTipCount(int count) {
        getPrefs().edit().putInt("random_tip_count", count).apply();
    }

    public static boolean isShowRandomTip() {
        return getPrefs().getBoolean("show_random_tip", true);
    }

    /**
     * The day of the login streak, from 0 (the first day) to 4. It is counted once a day: a login
     * the day after the last one goes one day on, a missed day starts again at 0.
     */
    public static int getLoginStreak() {
        SharedPreferences prefs = getPrefs();
        long today = today();
        // -1 marks no login yet. It is never yesterday, so the first login gives day 0.
        long lastDay = prefs.getLong("login_day", -1);
        int streak = prefs.getInt("login_streak", 0);
        // Only the first call of a day moves the streak; later calls that day return the stored
        // value.
        if (lastDay != today) {
            // Streak 4 followed by a login the next day gives (4 + 1) % 5 = 0. A login after two
            // or more days also gives 0.
            streak = lastDay == today - 1 ? (streak + 1) % DAILY_REWARD_DAYS : 0;
            prefs.edit().putLong("login_day", today).putInt("login_streak", streak).apply();
        }
        return streak;
    }

    /** Whether today's daily coins were claimed; a new day starts unclaimed. */
    public static boolean isDailyCoins() {
        SharedPreferences prefs = getPrefs();
        // A claim from an earlier day reads as unclaimed, so nothing has to be written at
        // midnight.
        return prefs.getLong("daily_day", -1) == today() && prefs.getBoolean("daily_coins", false);
    }

    public static void setDailyCoins(boolean claimed) {
        // The flag is stamped with today, so a claim on day N counts only for day N.
        getPrefs().edit().putLong("daily_day", today()).putBoolean("daily_coins", claimed).apply();
    }

    /** Starts today's daily state afresh, unclaimed. */
    public static void resetDailyState() {
        // Same as setDailyCoins(false).
        getPrefs().edit().putLong("daily_day", today()).putBoolean("daily_coins", false).apply();
    }

    /**
     * The app version the player first ran, kept from the first call on. Cohorts of early versions
     * get other board help.
     */
    public static String getFirstServer() {
        // Null only before the first call; after that the stored value is returned unread from the
        // package.
        String version = getPrefs().getString("first_server", null);
        if (version == null) {
            Context context = BaseApplication.getContext();
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = null;
            }
            if (version == null) {
                // An unreadable version name is stored as an empty string, so later calls do not
                // try again.
                version = "";
            }
            // Written only once, so an app update leaves the first version in place.
            getPrefs().edit().putString("first_server", version).apply();
        }
        return version;
    }
}
