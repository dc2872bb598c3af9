/*
 * Tests GameConfig's day-based state, the login streak and the daily coin flag. It writes the
 * stored day and count straight into the game_config shared preferences and reads them back
 * through GameConfig. setUp computes the local day number, so today minus one or minus two poses
 * as a login yesterday or two days ago.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
    private SharedPreferences prefs;
    private long today;

    @Before
    public void setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("game_config", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Gives the local day number: the epoch milliseconds, shifted by the default zone's
        // offset, divided by one day. For example, at 23:30 UTC with a +2 h offset the shifted
        // time falls on the next day, so days count from local midnight.
        today = (now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000);
    }


    @Test
    public void loginStreakGoesOnNextDayAndStartsAgainAfterAGapOrTheLastDay() {
        assertEquals(0, GameConfig.getLoginStreak());
        // Reading twice on one day must give the same value, so a read does not advance the streak
        // by itself.
        assertEquals(0, GameConfig.getLoginStreak());

        prefs.edit().putLong("login_day", today - 1).putInt("login_streak", 2).commit();
        // Yesterday with a streak of 2 moves on to 3, and a second read today stays at 3 rather
        // than 4.
        assertEquals(3, GameConfig.getLoginStreak());
        assertEquals(3, GameConfig.getLoginStreak());

        prefs.edit().putLong("login_day", today - 1).putInt("login_streak", 4).commit();
        // A streak of 4 yesterday is treated as the last day, so today starts over at 0.
        assertEquals(0, GameConfig.getLoginStreak());

        prefs.edit().putLong("login_day", today - 2).putInt("login_streak", 3).commit();
        // A gap of two days starts over at 0, even though the stored streak of 3 is below the last
        // day.
        assertEquals(0, GameConfig.getLoginStreak());
    }

    @Test
    public void dailyCoinsCountOnlyForTheDayTheyWereClaimed() {
        assertFalse(GameConfig.isDailyCoins());
        // Clears any flag left behind, so that the read below sees only this set.
        GameConfig.resetDailyState();
        GameConfig.setDailyCoins(true);
        assertTrue(GameConfig.isDailyCoins());

        // Moving the stored claim day back by one makes the same flag read false, because the flag
        // counts only on the day held in daily_day.
        prefs.edit().putLong("daily_day", today - 1).commit();
        assertFalse(GameConfig.isDailyCoins());
    }
}
