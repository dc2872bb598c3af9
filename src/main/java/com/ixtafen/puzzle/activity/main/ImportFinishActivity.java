/*
 * Shows the cropped image as a puzzle and lets the user choose a piece count before starting.
 * afterInit sorts the image into tall, square or wide by its aspect ratio, and buildOptions turns
 * that shape's piece counts into row and column pairs for the chooser. The first focus hands the
 * bitmap and sizes to GameMainNewView, and each choice updates numRow and numCol. Finish spends a
 * free ticket, plays for subscribers, offers a video ad or opens the subscription screen, in that
 * order. The free, subscriber and video-ad paths end in finishWithPuzzle, which stores image and
 * game records and returns RESULT_OK to ImportActivity.
 */
package com.ixtafen.puzzle.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.puzzle.activity.base.AppActivity;
import com.ixtafen.puzzle.activity.game.GameNewActivity;
import com.ixtafen.puzzle.activity.shop.SubscribeActivity;
import com.ixtafen.puzzle.ui.game.GameMainChooseView;
import com.ixtafen.puzzle.ui.game.GameMainNewView;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import app.score.ImageDao;
import app.score.GameConfigDao;

import app.model.RenderParams;
import app.model.AdCreative;

import app.dialog.ContinueAdDialog;

import app.puzzle.GameConfig;
import app.puzzle.AdHelper;

import data.ChooseItem;
import app.puzzle.AppPaths;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class ImportFinishActivity extends AppActivity {
    private GameMainNewView gameMainView;
    private GameMainChooseView chooseView;
    private String bitmapPath;
    Bitmap bitmap;
    private TextView priceView;
    /**
     * Rows and columns of the smallest option, passed to the game view as its minimum.
     */
    private int minRow;
    private int minCol;
    private ArrayList<ChooseItem> pieceOptions = new ArrayList<>();
    /**
     * Total piece counts for each shape, indexed 0 tall, 1 square and 2 wide as chosen in
     * afterInit; the wide row has six entries, the others seven.
     */
    private int[][] gridSizes = new int[][]{
            // vertical
            {12, 48, 108, 192, 300, 588, 1200},
            // square
            {16, 36, 100, 144, 324, 576, 1024},
            // horizontal
            {24, 96, 216, 384, 600, 1176},
    };
    private int[] sizeSteps = {150, 200, 280, 380, 500};
    private ContinueAdDialog videoAdHelper;
    /**
     * A saved size used as the default in buildOptions when savedCols is not 0.
     */
    private int savedRows=0;
    private int savedCols=0;
    /**
     * Guards onWindowFocusChanged so the game view is set up only on the first gain of focus.
     */
    boolean focusHandled = false;
    /**
     * Currently chosen puzzle size, used by the game view and by finishWithPuzzle.
     */
    private int numRow;
    private int numCol;

    /**
     * Builds each count's grid with rows = floor(sqrt(count / ratio)) and cols = floor(rows *
     * ratio); for example, 48 at ratio 0.75 gives sqrt(64) = 8 rows and 6 columns. Items are
     * appended in table order, so option index matches the table.
     */
    private void buildOptions(int index, float ratio) {
        int order = 0;
        for (int count : gridSizes[index]) {
            int rows = (int) Math.sqrt(count / ratio);
            int cols = (int) (rows * ratio);
            // The first (smallest) option is the default puzzle size
            if (order++ == 0) {
                if (savedCols != 0) {
                    numRow = savedRows;
                    numCol = savedCols;
                } else {
                    numRow = rows;
                    numCol = cols;
                }
                minRow = rows;
                minCol = cols;
            }
            ChooseItem item = new ChooseItem();
            item.setRow(rows);
            item.setCol(cols);
            pieceOptions.add(item);
        }
    }

    private void finishWithFreeTicket() {
        finishWithPuzzle(true);
    }

    private void openSubscribe() {
        startActivity(SubscribeActivity.class);
    }

    private class RatioChooseListener implements GameMainChooseView.OnChooseListener{

        /**
         * Applies the chosen option to the preview and refreshes the play label with the remaining
         * free tickets.
         */
        @Override
        public void onItemChosen(int position) {
            ChooseItem random = pieceOptions.get(position);
            numRow = random.getRow();
            numCol = random.getCol();
            gameMainView.setPuzzleSize(numRow, numCol);
            if(GameConfig.getFreeNumber()>0) {
                priceView.setText(getStringById(R.string.import_bt_free)+"("+GameConfig.getFreeNumber()+")");
            } else {
                priceView.setText(getStringById(R.string.game_main_play));
            }
        }
    }

    @Override
    protected void initData() {
        bitmapPath = getIntent().getStringExtra("bitmapPath");
        canShowAd = false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.import_finish_activity_layout);
        gameMainView = findViewById(R.id.gameMainView);

        gameMainView.setTemp(false);

        chooseView = findViewById(R.id.gameMainChooseView);
        chooseView.setOnChooseListener(new RatioChooseListener());
        priceView = findViewById(R.id.tv_price);
        View finishView = findViewById(R.id.iv_finish);
        finishView.setOnClickListener(this);
        View backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        Tools.setOnclickBackground(backView);

        if(GameConfig.getFreeNumber()>0) {
            priceView.setText(String.format(Locale.getDefault(), "%s(%d)", getStringById(R.string.import_bt_free), GameConfig.getFreeNumber()));
        } else {
            priceView.setText(getStringById(R.string.game_main_play));
        }
        // The ad dialog is created once; its continue path plays a video and then starts the
        // puzzle through finishWithFreeTicket, which does not spend a free ticket.
        if (videoAdHelper == null) {
            videoAdHelper = new ContinueAdDialog(contextRef) {
                @Override
                public void onContinue(String packageName) {
                    super.onContinue(packageName);
                    // The puzzle starts once the video closes, whether it was watched to the end or not
                    IxtafenAd.showVideo(ImportFinishActivity.this.activity, "", (info, rewarded) -> onAdResult(info, rewarded));
                }

                @Override
                public void onSubscribeClick() {
                    super.onSubscribeClick();
                    openSubscribe();
                }

                private void onAdResult(AdInfo info, boolean rewarded) {
                    ImportFinishActivity.this.runOnUiThread(() -> completeAdReward());
                }

                private void completeAdReward() {
                    finishWithFreeTicket();
                }
            };
        }
    }

    @Override
    protected void afterInit() {
        bitmap = ImageUtil.getBitmap(bitmapPath);
        if(bitmap!=null) {
            float ratio = (float) bitmap.getWidth()/bitmap.getHeight();
            // Ratios below 0.9 count as tall, 0.9 up to 1.1 as square, and the rest as wide; for
            // example, 1080x1920 gives 0.5625, which selects the tall table with ratio 0.75.
            float select = ratio<0.9f?0.75f:((ratio>=0.9f&&ratio<1.1f)?1f:1.5f);
            if(select==0.75f) {
                buildOptions(0,select);
            } else if(select==1f) {
                buildOptions(1,select);
            } else {
                buildOptions(2,select);
            }
            // If the image cannot be decoded, no options are built and the chooser is left empty.
            chooseView.setData(pieceOptions,0);
        }
    }

    @Override
    public void onBackPressed() {
        // The cropped file belongs to this screen until a puzzle is started, so leaving deletes
        // it.
        FileUtil.delFileIfExists(bitmapPath);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(Tools.cantOnclik()) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_finish:
                // A free ticket is spent before the puzzle starts; subscribers play without
                // spending one.
                if (GameConfig.getFreeNumber() > 0) {
                    GameConfig.setFreeNumber(GameConfig.getFreeNumber()-1);
                    finishWithFreeTicket();
                } else if (GameConfig.isSubscribe()){
                    finishWithPuzzle(false);
                } else if (AdHelper.hasVideo()) {
                    videoAdHelper.showFor("");
                } else {
                    startActivity(SubscribeActivity.class);
                }
                break;
            case R.id.iv_back:
                FileUtil.delFileIfExists(bitmapPath);
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus&&!focusHandled) {
            focusHandled = true;
            // The bitmap and sizes reach the game view here rather than in afterInit, and only
            // once.
            gameMainView.setImageBitmap(bitmap);
            gameMainView.setMinRL(minRow,minCol);
            gameMainView.setPuzzleSize(numRow,numCol);
        }
    }

    private void finishWithPuzzle(boolean isFreeTicket) {
        AdCreative creative = new AdCreative();
        // The image path serves as the image record's code, path and index path.
        creative.setCode(bitmapPath);
        creative.setState(0);
        // Free-ticket puzzles are stored as type "free" with state 1, and others as "rechargeable"
        // with state 0.
        if(isFreeTicket) {
            creative.setType("free");
            creative.setState(1);
        } else {
            creative.setType("rechargeable");
            creative.setState(0);
        }
        creative.setPrice(0);
        creative.setPath(bitmapPath);
        creative.setIndexPath(bitmapPath);
        creative.setUserCode(GameConfig.getUserCode());
        creative.setPuzzleSize(0);
        ImageDao.insert(creative);

        RenderParams renderParams = new RenderParams();
        // Stores the total piece count, for example 8 rows by 6 columns gives 48. The column and
        // row counts are kept separately.
        renderParams.setPuzzleSize(numRow*numCol);
        renderParams.setState(0);
        // Each started puzzle gets a new UUID code, which also names its config file in
        // AppPaths.configDir.
        String code = UUID.randomUUID().toString();
        renderParams.setCode(code);
        renderParams.setImageCode(creative.getCode());
        renderParams.setGameProgress(0f);
        renderParams.setPuzzleCol(numCol);
        renderParams.setPuzzleRow(numRow);
        renderParams.setUserCode(GameConfig.getUserCode());
        String configPath = AppPaths.configDir+code+".config";
        renderParams.setConfigPath(configPath);
        GameConfigDao.insert(renderParams);

        Intent intent = new Intent(this,GameNewActivity.class);
        intent.putExtra("numRow",numRow);
        intent.putExtra("numCol",numCol);
        intent.putExtra("bmpPath",bitmapPath);
        intent.putExtra("bmpCode",creative.getCode());
        intent.putExtra("puzzleConfigPath",configPath);
        intent.putExtra("puzzleCode",code);

        // ImportActivity's onActivityResult receives this intent under request 1001 and passes it
        // on to its own caller.
        setResult(RESULT_OK,intent);
        finish();
    }
}
