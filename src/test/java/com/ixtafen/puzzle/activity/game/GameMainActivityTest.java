package com.ixtafen.puzzle.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.ui.game.GameMainChooseView;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

import app.model.AdCreative;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.score.ImageDao;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {

    @Test
    public void offersSizesAndStartsTheGameOnANewThenTheSameRecord() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        String image = UUID.randomUUID().toString();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), image + ".jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), file.getPath());
        AdCreative row = new AdCreative();
        row.setNetworkName(image);
        row.setPlacementId(file.getPath());
        row.setCreativeUrl("free");
        row.setImpressionUrl(GameConfig.getUserCode());
        ImageDao.insert(row);
        // the extras PuzzleStartDialog gives for a new game
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameMainActivity.class)
                .putExtra("bitmapPath", file.getPath()).putExtra("code", image).putExtra("indexPath", file.getPath());

        String first = chooseAndPlay(intent, file.getPath());
        assertNotNull(GameConfigDao.findByCode(first));
        Thread.sleep(600);
        assertEquals(first, chooseAndPlay(intent, file.getPath()));
    }

    /** Picks the 48-piece option of a portrait image (8 rows, 6 columns) and taps play. */
    private static String chooseAndPlay(Intent intent, String path) {
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, intent).setup().get();
        GameMainChooseView chooseView = activity.findViewById(R.id.gameMainChooseView);
        assertEquals(7, chooseView.getChildCount());
        chooseView.getChildAt(1).performClick();
        activity.findViewById(R.id.ll_play).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameNewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("numRow", 0));
        assertEquals(6, started.getIntExtra("numCol", 0));
        assertEquals(path, started.getStringExtra("bmpPath"));
        assertTrue(activity.isFinishing());
        return started.getStringExtra("puzzleCode");
    }
}
