/*
 * Exercises GameConfigDao and ImageDao against the SQLite database that GameDatabase opens under
 * Robolectric. Each test builds rows with random UUID codes, and the image field gives every test
 * instance a fresh image code, so rows from other tests can't match the lookups. Games are
 * inserted under the current user code from GameConfig, updated field by field, and then looked up
 * by code, by image and size, and by finished state. Lookups also filter by user, as the test that
 * switches the user code shows.
 */
package app.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tjbaobao.framework.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import app.db.GameDatabase;
import app.model.AdCreative;
import app.model.RenderParams;
import app.puzzle.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own image code.
     */
    private final String image = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
    }

    /** A new game as GameMainActivity records it. */
    private static RenderParams newGame(String code, String image, int size) {
        // Rows and columns are fixed at 4 by 5, and the size argument is what the image-and-size
        // lookups filter on. The user code is read at call time, so a game made after setUserCode
        // belongs to the new user.
        RenderParams game = new RenderParams();
        game.setCode(code);
        game.setImageCode(image);
        game.setPuzzleSize(size);
        game.setPuzzleRow(4);
        game.setPuzzleCol(5);
        game.setUserCode(GameConfig.getUserCode());
        return game;
    }

    @Test
    public void databaseIsCreatedWithItsTables() {
        // The lookup runs before the table listing so that the database has been opened. A fresh
        // image code matches no game.
        assertNull(GameConfigDao.findByImageAndSize(image, 20));
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table of an SQLite database. The set only has to contain the
        // six named tables, so any other tables don't fail the test.
        Cursor cursor = GameDatabase.query("select name from sqlite_master where type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.containsAll(java.util.Arrays.asList(
                "tb_game_config", "tb_images", "tb_user", "tb_order", "tb_file", "tb_image_group")));
    }

    @Test
    public void gameIsRecordedUpdatedFoundListedAndDeleted() {
        String code = UUID.randomUUID().toString();
        assertTrue(GameConfigDao.insert(newGame(code, image, 20)) > 0);
        GameConfigDao.updateGameProgress(code, 0.5f);
        GameConfigDao.updateConfigData(code, new byte[]{1, 2, 3});
        GameConfigDao.updateGameTime(code, 42);
        // Before updateState sets state 1, the game is not finished and this lookup finds nothing.
        // Setting state 1 is what makes it findable here.
        assertNull(GameConfigDao.findFinishedByImage(image, 20));
        GameConfigDao.updateState(code, 1);

        RenderParams found = GameConfigDao.findByCode(code);
        // A delta of 0 is enough because 0.5 is exact in binary floating point.
        assertEquals(0.5f, found.getGameProgress(), 0f);
        assertEquals(42, found.getGameTime());
        assertEquals(1, found.getState());
        assertEquals(3, found.getConfigData().length);
        assertEquals(code, GameConfigDao.findByImageAndSize(image, 20).getCode());
        assertEquals(code, GameConfigDao.findFinishedByImage(image, 20).getCode());
        // Size is part of the lookup, so the same image at 30 matches no game.
        assertNull(GameConfigDao.findByImageAndSize(image, 30));

        ArrayList<RenderParams> all = GameConfigDao.findAll();
        boolean listed = false;
        // findAll may also return games from other tests, so the loop only checks that this code
        // is among them.
        for (RenderParams game : all) {
            listed |= game.getCode().equals(code);
        }
        assertTrue(listed);

        GameConfigDao.deleteByCode(code);
        assertNull(GameConfigDao.findByCode(code));
    }

    @Test
    public void finishedGameWithTheBestTimeComesFirst() {
        String slow = UUID.randomUUID().toString();
        String fast = UUID.randomUUID().toString();
        GameConfigDao.insert(newGame(slow, image, 20));
        GameConfigDao.insert(newGame(fast, image, 20));
        // Both games are finished for the same image and size. With times of 300 and 90, the
        // lookup must return the 90 one.
        GameConfigDao.updateGameTime(slow, 300);
        GameConfigDao.updateGameTime(fast, 90);
        GameConfigDao.updateState(slow, 1);
        GameConfigDao.updateState(fast, 1);
        assertEquals(fast, GameConfigDao.findFinishedByImage(image, 20).getCode());
    }

    @Test
    public void codesWithAQuoteAreFound() {
        // A single quote would end an SQL string literal if the code were pasted into a query.
        // These lookups pass only if the DAOs bind or escape their arguments.
        String code = "it's " + UUID.randomUUID();
        String quoted = "o'brien " + image;
        GameConfigDao.insert(newGame(code, quoted, 20));
        assertEquals(code, GameConfigDao.findByCode(code).getCode());
        assertEquals(code, GameConfigDao.findByImageAndSize(quoted, 20).getCode());
        AdCreative row = new AdCreative();
        row.setCode(quoted);
        row.setUserCode(GameConfig.getUserCode());
        // The image row uses the same quoted code to check ImageDao in the same way.
        ImageDao.insert(row);
        assertNotNull(ImageDao.findByCode(quoted));
    }

    @Test
    public void anotherUsersGamesAndImagesAreNotFound() {
        String code = UUID.randomUUID().toString();
        GameConfigDao.insert(newGame(code, image, 20));
        // After the current user code changes, the game inserted under the old code is hidden from
        // both the lookup by code and the lookup by image.
        GameConfig.setUserCode(UUID.randomUUID().toString());
        assertNull(GameConfigDao.findByCode(code));
        assertNull(GameConfigDao.findByImageAndSize(image, 20));
    }

    @Test
    public void imageIsInsertedUnlockedAndFound() {
        AdCreative row = new AdCreative();
        row.setCode(image);
        row.setPath("/data/" + image + ".jpg");
        row.setType("rechargeable");
        row.setState(0);
        row.setUserCode(GameConfig.getUserCode());
        ImageDao.insert(row);
        assertEquals(0, ImageDao.findByCode(image).getState());

        ImageDao.updateState(image, 1);
        ImageDao.updateIndexPath(image, "/data/index.jpg");
        // The state and index path written above must both come back on a fresh read, together
        // with the type set at insert.
        AdCreative found = ImageDao.findByCode(image);
        assertNotNull(found);
        assertEquals(1, found.getState());
        assertEquals("rechargeable", found.getType());
        assertEquals("/data/index.jpg", found.getIndexPath());
        // findByCodeAndSize finds nothing for this image at size 20, even though findByCode finds
        // it.
        assertNull(ImageDao.findByCodeAndSize(image, 20));
    }
}
