/*
 * Tests the size step of the import, opened the way ImportActivity opens it, with a "bitmapPath"
 * extra. With one free ticket, tapping Finish spends the ticket and writes a game row and an image
 * row. It then returns RESULT_OK with an intent for GameNewActivity that names both rows. With no
 * ticket and nothing else to pay with, the same tap opens SubscribeActivity instead.
 */
package com.ixtafen.puzzle.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.activity.game.GameNewActivity;
import com.ixtafen.puzzle.activity.shop.SubscribeActivity;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.utils.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

import app.model.RenderParams;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.score.ImageDao;

@RunWith(RobolectricTestRunner.class)
public class ImportFinishActivityTest {
    /**
     * The activity is built fresh for each test in setUp, after the cropped picture has been
     * written.
     */
    private ImportFinishActivity activity;

    /** The finish step on a cropped 300 x 400 picture, as ImportActivity opens it. */
    @Before
    public void setUp() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        // A random file name keeps each test's crop apart from earlier runs in the same cache
        // folder.
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".png");
        ImageUtil.saveBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), cropped.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportFinishActivity.class)
                .putExtra("bitmapPath", cropped.getPath());
        activity = Robolectric.buildActivity(ImportFinishActivity.class, intent).setup().get();
        // the app's double-tap guard (real time)
        Thread.sleep(600);
    }

    @Test
    public void freeTicketWritesTheRowsAndReturnsTheGame() {
        // The test expects exactly one free ticket before the tap and none after it.
        assertEquals(1, GameConfig.getFreeNumber());
        activity.findViewById(R.id.iv_finish).performClick();

        assertEquals(0, GameConfig.getFreeNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent game = shadowOf(activity).getResultIntent();
        assertEquals(GameNewActivity.class.getName(), game.getComponent().getClassName());
        // The game row is found through the "puzzleCode" extra of the returned intent.
        RenderParams record = GameConfigDao.findByCode(game.getStringExtra("puzzleCode"));
        // the smallest portrait size: 4 rows of 3
        assertEquals(12, record.getPuzzleSize());
        // 12 pieces in 4 rows means 3 columns; the intent carries the row count.
        assertEquals(4, game.getIntExtra("numRow", 0));
        // the game names the image row it was made from (its snapshot and best time are kept there)
        assertEquals(record.getImageCode(), game.getStringExtra("bmpCode"));
        assertNotNull(ImageDao.findByCode(game.getStringExtra("bmpCode")));
    }

    @Test
    public void withNoTicketSubscriptionOrVideoItOpensTheSubscription() {
        // With the tickets set to zero, the finish tap has no free way to make the game.
        GameConfig.setFreeNumber(0);
        activity.findViewById(R.id.iv_finish).performClick();
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
