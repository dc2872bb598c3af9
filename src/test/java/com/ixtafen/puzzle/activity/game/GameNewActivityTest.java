package com.ixtafen.puzzle.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.SkuDetails;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.entity.game.PuzzleConfigInfo;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.ValueTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.UUID;

import app.model.RenderParams;
import app.puzzle.AppPaths;
import app.puzzle.GameConfig;
import app.score.GameConfigDao;

@RunWith(RobolectricTestRunner.class)
public class GameNewActivityTest {

    /** Starts a first game, a 2x2 puzzle of a local image in a new record, and waits for its board. */
    private static GameNewActivity startSmallPuzzle(String code) throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        GameConfig.setFirstGame(true);
        String image = UUID.randomUUID().toString();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), image + ".jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), file.getPath());
        RenderParams record = new RenderParams();
        record.setTitle(code);
        record.setUrl(image);
        record.setHeight(4);
        record.setBitrate(2);
        record.setDuration(2);
        record.setLanguage(GameConfig.getUserCode());
        GameConfigDao.insert(record);
        // the extras GameMainActivity gives
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameNewActivity.class)
                .putExtra("numRow", 2).putExtra("numCol", 2).putExtra("bmpPath", file.getPath())
                .putExtra("bmpCode", image).putExtra("puzzleConfigPath", AppPaths.configDir + code + ".config")
                .putExtra("puzzleCode", code);

        GameNewActivity activity = Robolectric.buildActivity(GameNewActivity.class, intent).setup().get();
        // the first game shows the tutorial once the pieces are cut
        for (int i = 0; i < 200 && activity.noviceView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void loadsASmallPuzzleFromALocalImageAndSavesItInItsRecord() throws Exception {
        String code = UUID.randomUUID().toString();
        GameNewActivity activity = startSmallPuzzle(code);
        assertEquals(View.VISIBLE, activity.noviceView.getVisibility());
        assertEquals(0f, activity.puzzleView.getProgress(), 0f);

        activity.puzzleView.saveDebounced(true);
        PuzzleConfigInfo saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            saved = (PuzzleConfigInfo) ValueTools.getObject(GameConfigDao.findByCode(code).getPayload());
        }
        assertNotNull(saved);
        assertEquals(4, saved.getPuzzleGroupInfoMap().size());
        assertEquals(2, saved.getPuzzleSubInfos().length);

        // the game screen's shock tool writes the setting that the board reads before it vibrates
        boolean shock = GameConfig.isShock();
        activity.findViewById(R.id.iv_shock).performClick();
        assertEquals(!shock, GameConfig.isShock());
    }

    @Test
    public void hintDialogShowsThePriceThatTheStoreGives() throws Exception {
        BillingStandIn.reset();
        BillingStandIn.addSkuDetails(new SkuDetails("{\"productId\":\"jigsaw.tip\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        GameConfig.setTipToolNum(0);
        GameNewActivity activity = startSmallPuzzle(UUID.randomUUID().toString());
        activity.findViewById(R.id.iv_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue);
        assertEquals("$0.99", price.getText().toString());
    }
}
