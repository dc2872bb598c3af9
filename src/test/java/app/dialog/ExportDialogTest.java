/*
 * Checks that saving a finished puzzle's picture from the share screen watermarks it for
 * non-subscribers and not for subscribers. exportPicture seeds a blue 200x200 image and a record
 * for it, drives the share screen's export and save-picture buttons, waits for the save toast and
 * decodes the saved JPEG.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.activity.share.ShareActivity;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

import app.model.AdCreative;
import app.model.RenderParams;
import app.puzzle.AppPaths;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.score.ImageDao;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportDialogTest {

    @Test
    public void savedPictureIsWatermarkedUnlessSubscribed() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        // Not subscribed, so the watermark is expected; the mask 0x0f0f0f sets the low four bits
        // of each channel, so any channel from 0xF0 up passes and small JPEG losses in the white
        // mark are tolerated.
        GameConfig.setSubscribe(false);
        // the 48x16 watermark sits 8px from the right and 24px from the bottom of a 200x200 picture
        assertEquals(Color.WHITE, exportPicture().getPixel(176, 168) | 0x0f0f0f);
        GameConfig.setSubscribe(true);
        // Subscribed: the same pixel keeps the picture's blue.
        assertEquals(Color.BLUE, exportPicture().getPixel(176, 168));
    }

    /** Opens the share screen of a finished record, taps export, then save picture. */
    private static Bitmap exportPicture() throws Exception {
        // Fresh codes on each call, so the second export writes its own rows and file and cannot
        // read the first one's output.
        String image = UUID.randomUUID().toString();
        String code = UUID.randomUUID().toString();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), code + ".png");
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ImageUtil.saveBitmap(picture, file.getPath());
        AdCreative row = new AdCreative();
        row.setCode(image);
        row.setPath(file.getPath());
        row.setUserCode(GameConfig.getUserCode());
        ImageDao.insert(row);
        RenderParams record = new RenderParams();
        record.setCode(code);
        record.setImageCode(image);
        record.setIndexPath(file.getPath());
        record.setState(1);
        record.setUserCode(GameConfig.getUserCode());
        GameConfigDao.insert(record);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("imagePath", file.getPath()).putExtra("code", code);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Cleared so the wait below stops on this export's toast, not on one left from the
        // previous call.
        ShadowToast.reset();
        // Each sleep gives the screen and then the export dialog time to settle before the next
        // click.
        Thread.sleep(600);
        activity.findViewById(R.id.bt_export).performClick();
        Thread.sleep(600);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_continue_pic).performClick();
        // Waits up to 100 × 50 ms = 5 s, idling the main looper each round so a toast posted from
        // background work gets shown.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        // The saved file is named by the record code under the share path.
        File saved = new File(AppPaths.getSharePath() + code + ".jpg");
        assertTrue(saved.isFile());
        return BitmapFactory.decodeFile(saved.getPath());
    }
}
