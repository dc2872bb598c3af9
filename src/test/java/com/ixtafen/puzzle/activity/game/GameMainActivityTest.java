/*
 * Tests the puzzle setup screen. A helper records a 300 by 400 portrait image for the current user
 * and builds the intent that opens GameMainActivity on it. One test picks the second size option,
 * taps play and checks the started GameNewActivity's grid and image, then repeats on the same
 * image to see the same puzzle code reused. The other test draws the preview into a canvas that
 * records lines, to check the grid's line count and aspect.
 */
package com.ixtafen.puzzle.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.model.AdCreative;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.score.ImageDao;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {

    /** A 300×400 image recorded for the current user; the extras PuzzleStartDialog gives for a new game. */
    private static Intent newGameOnAPortraitImage() {
        // Initialised first, since the helper can run before any other setup in a test.
        BaseApplication.init(RuntimeEnvironment.getApplication());
        // A random code keeps rows and files from other tests in the sandbox from matching this
        // one.
        String image = UUID.randomUUID().toString();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), image + ".jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), file.getPath());
        AdCreative row = new AdCreative();
        row.setCode(image);
        row.setPath(file.getPath());
        // The row is tagged "free" and given the current user code before it is inserted.
        row.setType("free");
        row.setUserCode(GameConfig.getUserCode());
        ImageDao.insert(row);
        // The same file serves as both the bitmap path and the index path.
        return new Intent(RuntimeEnvironment.getApplication(), GameMainActivity.class)
                .putExtra("bitmapPath", file.getPath()).putExtra("code", image).putExtra("indexPath", file.getPath());
    }

    @Test
    public void offersSizesAndStartsTheGameOnANewThenTheSameRecord() throws Exception {
        Intent intent = newGameOnAPortraitImage();
        String path = intent.getStringExtra("bitmapPath");

        String first = chooseAndPlay(intent, path);
        // The first game's record must exist after play.
        assertNotNull(GameConfigDao.findByCode(first));
        // Real-time pause between the two sessions; the second play must report the same puzzle
        // code, so the record is reused.
        Thread.sleep(600);
        assertEquals(first, chooseAndPlay(intent, path));
    }

    @Test
    public void choosingASizeRedrawsThePreviewGridOnThePictureAtItsAspect() throws Exception {
        // the window gains focus once shown, as on a device
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, newGameOnAPortraitImage())
                .setup().windowFocusChanged(true).get();
        ((GameMainChooseView) activity.findViewById(R.id.gameMainChooseView)).getChildAt(1).performClick();

        View preview = activity.findViewById(R.id.gameMainView);
        List<float[]> lines = new ArrayList<>();
        // This Canvas subclass overrides drawLine to record each line's endpoints instead of
        // drawing it; other draw calls still draw into the bitmap.
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.add(new float[]{x0, y0, x1, y1});
            }
        });
        // 48 pieces: 6 columns and 8 rows, so 5 lines down, then 7 across
        assertEquals(5 + 7, lines.size());
        // The first five lines are vertical and the next seven horizontal. Width over height is
        // then across[2]-across[0] divided by down[3]-down[1], which is 300/400 = 0.75 at any
        // display scale.
        float[] down = lines.get(0), across = lines.get(5);
        // the grid covers the picture, shown at its own 3:4 aspect
        assertEquals(0.75f, (across[2] - across[0]) / (down[3] - down[1]), 0.01f);
    }

    /** Picks the 48-piece option of a portrait image (8 rows, 6 columns) and taps play. */
    private static String chooseAndPlay(Intent intent, String path) {
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, intent).setup().get();
        GameMainChooseView chooseView = activity.findViewById(R.id.gameMainChooseView);
        // There are seven size options; child 1 is the 48-piece one for this image.
        assertEquals(7, chooseView.getChildCount());
        chooseView.getChildAt(1).performClick();
        activity.findViewById(R.id.ll_play).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameNewActivity.class.getName(), started.getComponent().getClassName());
        // 48 pieces on a portrait image give 8 rows and 6 columns, with the rows running along the
        // longer side.
        assertEquals(8, started.getIntExtra("numRow", 0));
        assertEquals(6, started.getIntExtra("numCol", 0));
        assertEquals(path, started.getStringExtra("bmpPath"));
        // Starting the game finishes the setup screen.
        assertTrue(activity.isFinishing());
        return started.getStringExtra("puzzleCode");
    }
}
