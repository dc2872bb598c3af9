/*
 * Renders the home screen to a file rather than asserting anything. Four sample pictures of
 * different colours and heights are written, and each gets an image row and a game row.
 * IndexSetActivity is then started, and the main looper is idled. Animations are cleared, and the
 * decor view is measured, laid out and drawn into a 720 x 1280 bitmap. Native graphics mode is set
 * so that the drawing produces real pixels.
 */
package com.ixtafen.puzzle.activity.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tjbaobao.framework.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.model.AdCreative;
import app.model.RenderParams;
import app.puzzle.AppPaths;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.score.ImageDao;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in its host: Robolectric creates the application named in the manifest
 * (MyApplication), this opens the launcher IndexSetActivity with four sample games and writes its
 * screen to target/index.png. Run with: mvn -q test -Dtest=IndexScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndexScreenshot {
    /**
     * There is one colour per sample, so the loop writes COLORS.length games, four here.
     */
    private static final int[] COLORS = {Color.rgb(70, 130, 180), Color.rgb(205, 92, 92), Color.rgb(60, 179, 113), Color.rgb(218, 165, 32)};

    /**
     * Walks the whole view tree depth first and clears the animation of each view, the group
     * itself and every child.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void shot() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 0; i < COLORS.length; i++) {
            File image = new File(folder, "sample" + i + ".png");
            // Heights grow by 50 per sample, giving 200, 250, 300 and 350 pixels, each 300 wide.
            Bitmap bitmap = Bitmap.createBitmap(300, 200 + 50 * i, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // the game's picture, recorded on the image and the game as the game screen saves it
            String index = ImageUtil.saveBitmap(bitmap, AppPaths.getSaveDir() + "game" + i + ".jpg");
            AdCreative creative = new AdCreative();
            creative.setCode("image" + i);
            creative.setPath(image.getPath());
            // The third sample is a "vip" image; the others are "free".
            creative.setType(i == 2 ? "vip" : "free");
            creative.setUserCode(GameConfig.getUserCode());
            creative.setIndexPath(index);
            ImageDao.insert(creative);
            RenderParams game = new RenderParams();
            game.setCode("game" + i);
            game.setImageCode("image" + i);
            // Only the fourth game has state 1; the others have state 0.
            game.setState(i == 3 ? 1 : 0);
            // Sizes are 20, 40, 60 and 80 pieces. Times run from 600 to 2400 seconds in steps of
            // 600. Progress runs from 0.25 to 1.0 in steps of 0.25.
            game.setPuzzleSize(20 * (i + 1));
            game.setGameTime(600 * (i + 1));
            game.setGameProgress(0.25f * (i + 1));
            game.setIndexPath(index);
            game.setUserCode(GameConfig.getUserCode());
            GameConfigDao.insert(game);
        }
        IndexSetActivity activity = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
        View view = activity.getWindow().getDecorView();
        // 720 x 1280 pixels is the configured 360 x 640 dp screen at xhdpi, which is two pixels
        // per dp.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The covers load on a worker thread; then their fade-in is ended, as a drawing outside
        // the window does not advance it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        endAnimations(view);
        // The decor view is drawn outside its window, so it is first measured and laid out here at
        // exactly the screen size.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        view.draw(new Canvas(screen));
        // The path is relative, so the file lands in target under the working directory of the
        // test run.
        try (FileOutputStream out = new FileOutputStream("target/index.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
