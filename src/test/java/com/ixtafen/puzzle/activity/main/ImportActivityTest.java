/*
 * Tests the crop step of the picture import. A blank 300 x 400 image is saved to the cache and
 * handed to ImportActivity through the "imgPath" extra. The crop view is drawn once and Next is
 * tapped. The test then reads the "bitmapPath" extra of the ImportFinishActivity that was started,
 * checks that the saved crop is 300 x 300, and checks that the picked file is gone afterwards.
 */
package com.ixtafen.puzzle.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.ui.main.ImageCupNewView;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    @Test
    public void nextCropsThePickedImageAndOpensTheFinishStep() {
        // The framework's application is set first because ImageUtil and the activity both use it.
        BaseApplication.init(RuntimeEnvironment.getApplication());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageUtil.saveBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), picked.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class)
                .putExtra("imgPath", picked.getPath());
        // setup() runs create, start and resume, so the views exist before they are looked up.
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        ImageCupNewView cropView = activity.findViewById(R.id.imageCupView);
        // the first frame fits the crop box (1:1 at the start) to the picture
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.iv_next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportFinishActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Only the bounds are decoded, which is enough to read the width and height of the saved
        // crop.
        BitmapFactory.decodeFile(next.getStringExtra("bitmapPath"), size);
        // the square crop takes the full width of the 300 x 400 picture
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);
        // The crop step removes the picked file once the crop has been saved.
        assertFalse(picked.exists());
    }
}
