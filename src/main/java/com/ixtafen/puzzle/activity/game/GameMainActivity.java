/*
 * Shows a preview of one puzzle image, lets the player pick a grid size, and opens the game screen
 * with a saved or new progress record. afterInit fetches the image through FileDownloader and
 * calls setupForBitmap, which turns the image's width-to-height ratio into row and column options
 * from sizeTable; chooseView reports picks back through SizeChooseListener. selectedRow and
 * selectedCol are the shared state read by refreshPlayButton, onWindowFocusChanged and startGame.
 * The preview is pushed into newView only on the first window focus, after setupForBitmap has
 * filled that state. Play starts a game only once bmpPath names a readable local image.
 */
package com.ixtafen.puzzle.activity.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.puzzle.activity.base.AppActivity;
import com.ixtafen.puzzle.ui.game.GameMainChooseView;
import com.ixtafen.puzzle.ui.game.GameMainNewView;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.safedk.android.utils.Logger;
import com.tjbaobao.framework.listener.OnProgressListener;
import com.tjbaobao.framework.utils.ConstantUtil;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.FileDownloader;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.ImageDownloader;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.OnImageLoaderDefaults;
import com.tjbaobao.framework.utils.Tools;

import app.puzzle.GameConfig;
import app.score.GameConfigDao;
import app.score.ImageDao;
import app.puzzle.AppPaths;
import data.ChooseItem;
import app.model.RenderParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

public class GameMainActivity extends AppActivity {

    /**
     * Source address handed to FileDownloader. Download callbacks are matched against it, and a
     * "_m" substring in it stops the size list before any count above 1000.
     */
    private String bitmapPath;
    /**
     * Image code used for every GameConfigDao and ImageDao lookup, and stored as imageCode on new
     * records.
     */
    private String code;
    /**
     * Fallback preview image, loaded when the downloaded file is missing or not a usable image.
     */
    private String indexPath;
    //底部播放按钮、尺寸选择器、进度文本、播放文本、图片预览控件、金币图标、金币数量文本
    private View playButton;
    private GameMainChooseView chooseView;
    private TextView progressText;
    private TextView playText;
    private GameMainNewView newView;
    private View coinIcon;
    private TextView coinText;

    /**
     * Grid options built by buildSizeOptions, in the same order as the positions chooseView
     * reports.
     */
    private ArrayList<ChooseItem> sizeOptions = new ArrayList<>();

    /**
     * Grid passed in by the caller. puzzleCol 0 means none was given, and buildSizeOptions then
     * selects the smallest option.
     */
    private int puzzleRow = 0;
    private int puzzleCol;

    //图片下载管理类(获取Bitmap)、文件下载管理类
    private ImageDownloader imageDownloader = ImageDownloader.getInstance();
    private FileDownloader fileDownloader = FileDownloader.getInstance();
    /**
     * Local file of the full image, null until a download yields a valid image. onClick starts a
     * game only when it is set.
     */
    private String bmpPath;

    //当前选中的序号、行数、列数
    private int selectedIndex = 0;
    /**
     * The grid the game will use; its product, the piece count, is the key under which records are
     * looked up.
     */
    private int selectedRow;
    private int selectedCol;
    //预览图片
    Bitmap bitmap;

    //图片长宽比对应的总块数配置
    private int[][] sizeTable = {
            {12, 48, 108, 192, 300, 588, 1200},
            {16, 36, 100, 144, 324, 576, 1024},
            {24, 96, 216, 384, 600, 1176},
    };
    private int[] sizeLimits = new int[]{100, 200};

    @Override
    protected void initData() {
        canShowAd = false;
        Intent intent = getIntent();
        bitmapPath = intent.getStringExtra("bitmapPath");
        code = intent.getStringExtra("code");
        indexPath = intent.getStringExtra("indexPath");
        // Both default to 0 when the extras are absent.
        puzzleRow = intent.getIntExtra("puzzleRow", 0);
        puzzleCol = intent.getIntExtra("puzzleCol", 0);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.game_main_activity_layout);

        newView = findViewById(R.id.gameMainView);

        chooseView = findViewById(R.id.gameMainChooseView);
        chooseView.setOnChooseListener(new SizeChooseListener());

        playText = findViewById(R.id.tv_play);
        coinIcon = findViewById(R.id.iv_coin);

        progressText = findViewById(R.id.tv_progress);
        coinText = findViewById(R.id.tv_coin);
        playButton = findViewById(R.id.ll_play);
        playButton.setOnClickListener(this);
        coinText.setTypeface(AppPaths.boldTypeface);

        View buyButton = findViewById(R.id.tv_buy);
        buyButton.setOnClickListener(this);

        View closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        Tools.setOnclickBackground(closeButton);
        // Both downloaders are shared instances from getInstance, so these listeners replace any
        // set earlier. The file listener is cleared again in onDestroy.
        imageDownloader.setOnImageLoaderListener(new ImageLoadListener());
        fileDownloader.setOnFileDownloadListener(new FileDownloadListener());
    }

    @Override
    protected void afterInit() {
        // Each visit saves to a new random .jpg name under the image files directory.
        String path = ConstantUtil.getImageFilesPath() + UUID.randomUUID().toString() + ".jpg";
        // A non-null result is checked with ImageUtil.isOk right away. With null, the indexPath
        // preview is shown, and FileDownloadListener.onSuccess swaps in the real image when the
        // download finishes.
        String path2 = fileDownloader.download(bitmapPath, path, new ProgressListener());
        // Play is dimmed until a valid local image is known.
        playButton.setAlpha(0.5f);
        if (path2 != null) {
            if (ImageUtil.isOk(path2)) {
                bmpPath = path2;
                bitmap = ImageUtil.compressImage(path2, DeviceUtil.getScreenWidth(), DeviceUtil.getScreenWidth());
                newView.setTemp(false);
                playButton.setAlpha(1f);
            } else {
                // The returned file fails ImageUtil.isOk, so it is deleted and fetched again to
                // the same path. Until then the indexPath preview is shown with newView in temp
                // mode.
                playButton.setAlpha(0.5f);
                bmpPath = null;
                bitmap = ImageUtil.getBitmap(indexPath);
                newView.setTemp(true);
                FileUtil.delFileIfExists(path2);
                fileDownloader.download(bitmapPath, path);
            }
        } else {
            playButton.setAlpha(0.5f);
            bmpPath = null;
            bitmap = ImageUtil.getBitmap(indexPath);
            newView.setTemp(true);
        }
        // Runs for whichever bitmap was chosen; a null bitmap leaves sizeOptions empty.
        setupForBitmap(bitmap);
    }

    private class ProgressListener extends OnProgressListener {

        private void updateProgress(float progress){
            newView.setProgress(progress);
        }
        @Override
        public void onProgress(float progress, boolean completed) {
            // The view update is posted through handler rather than made inside the callback.
            handler.post(() -> updateProgress(progress));
        }
    }

    private class SizeChooseListener implements GameMainChooseView.OnChooseListener {
        int lastIndex = -1;
        @Override
        public void onItemChosen(int index) {
            if (index != lastIndex) {
                // Reads the row and column from the option list built by buildSizeOptions, redraws
                // the preview grid, and refreshes play for the new piece count.
                ChooseItem item = sizeOptions.get(index);
                selectedRow = item.getRow();
                selectedCol = item.getCol();
                newView.setPuzzleSize(selectedRow, selectedCol);
                refreshPlayButton(index);
            }
        }
    }

    private class FileDownloadListener implements FileDownloader.OnFileDownloadListener{

        @Override
        public void onFail(String url) {
            // No toast once imageDownloader has been stopped, as happens in onDestroy.
            if (!imageDownloader.isStop()) {
                Tools.showToast("Unable to connect to the network");
            }
        }

        @Override
        public void onSuccess(String url, String path) {
            // Only the download of this screen's image is accepted. It becomes bmpPath and enables
            // play, the same end state as a valid file in afterInit.
            if (bitmapPath.equals(url)) {
                bmpPath = path;
                newView.setBitmap(ImageUtil.compressImage(path, DeviceUtil.getScreenWidth(), DeviceUtil.getScreenWidth()));
                newView.setTemp(false);
                playButton.setAlpha(1f);
            }
        }
    }

    private class ImageLoadListener implements ImageDownloader.OnImageLoaderListener {
        @Override
        public void onSuccess(String url, String path, Bitmap bitmap) {
            // Only the load whose url is the current local image updates the preview.
            if (url.equals(bmpPath)) {
                newView.setBitmap(bitmap);
            }
        }

        @Override
        public void onFail(String url) {

        }

        @Override
        public void onSetImageFail(String url) {
            OnImageLoaderDefaults.onSetImageFail(this, url);
        }

        @Override
        public void onSetImageSuccess(String url) {
            OnImageLoaderDefaults.onSetImageSuccess(this, url);
        }
    }

    @Override
    public void onClick(View v) {
        // When Tools.cantOnclik returns true the click is dropped before super.onClick sees it.
        if (Tools.cantOnclik()) return;
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_close) {//返回
            finish();
        // 点击播放按钮，检查图片是否存在于本地或Assets中且可用，否则重新下载
        } else if (id == R.id.ll_play) {
            // With no local image yet, play does nothing.
            if (bmpPath != null) {
                // The path counts as present if it is a file or opens as an asset. If it is
                // absent, or present but not a valid image, it is deleted and downloaded again to
                // the same path, and FileDownloadListener re-enables play.
                if (FileUtil.exists(bmpPath) || Tools.getAssetsInputSteam(bmpPath) != null) {
                    if (ImageUtil.isOk(bmpPath)) {
                        startGame();
                    } else {
                        FileUtil.delFileIfExists(bmpPath);
                        fileDownloader.download(bitmapPath, bmpPath);
                    }
                } else {
                    FileUtil.delFileIfExists(bmpPath);
                    fileDownloader.download(bitmapPath, bmpPath);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageDownloader.stop();
        fileDownloader.stop();
        // FileDownloader is a shared instance, so its listener is removed and it stops calling
        // back into this activity.
        fileDownloader.cleanListener();
        newView.release();
        // bitmap is recycled last, after newView has been released.
        ImageUtil.recycled(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coins and the play button are refreshed on every resume, so values changed on other
        // screens appear here.
        coinText.setText(GameConfig.getCoin() + "");
        refreshPlayButton(0); //刷新播放按钮
    }

    boolean imageShown = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // imageShown makes this run only on the first focus gain. By then setupForBitmap in
        // afterInit has set minRow, minCol and the selected grid.
        if(hasFocus && !imageShown){
            imageShown = true;
            if(bitmap != null) {
                newView.setImageBitmap(bitmap); //加载主界面图片
                newView.setMinRL(minRow, minCol);
                newView.setPuzzleSize(selectedRow, selectedCol);
            }
        }
    }

    // 根据图片的宽高比选择对应的尺寸配置
    int minRow, minCol;
    /**
     * Example: a 600x800 image has ratio 0.75, below 0.9, so table row 0 with ratio 0.75 is used.
     * 800x800 gives 1 and row 1; 1200x800 gives 1.5 and row 2.
     */
    private void setupForBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        float whRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float ratio;
        if (whRatio < 0.9f) {
            ratio = 0.75f;
        } else if (whRatio > 0.9f && whRatio < 1.1f) {
            ratio = 1f;
        } else {
            ratio = 1.5f;
        }
        if (ratio == 0.75f) {
            buildSizeOptions(0, ratio);
        } else if (ratio == 1f) {
            buildSizeOptions(1, ratio);
        } else {
            buildSizeOptions(2, ratio);
        }
        // selectedIndex is the option matching the caller's grid, or 0 when none matched.
        chooseView.setData(sizeOptions, selectedIndex);
    }

    // 根据总块数和宽高比计算每个选项的行数和列数
    private void buildSizeOptions(int tableIndex, float ratio) {
        // Each piece count becomes row = floor(sqrt(count / ratio)) and col = floor(row * ratio).
        // Example: ratio 0.75 and count 48 give 48 / 0.75 = 64, so row 8 and col 6. Ratio 1.5 and
        // count 24 give 16, so row 4 and col 6.
        int index = 0;
        for (int count : sizeTable[tableIndex]) {
            // The tables are ascending, so this break drops every count above 1000 when bitmapPath
            // contains "_m".
            if (count > 1000 && bitmapPath.contains("_m")) {
                break;
            }
            int row = (int) Math.sqrt(count / ratio);
            int col = (int) (row * ratio);
            // The first option is the smallest grid. It sets minRow and minCol, and it becomes the
            // default selection unless the caller gave a grid.
            if (index == 0) {
                minRow = row;
                minCol = col;
                if (puzzleCol != 0) {
                    selectedRow = puzzleRow;
                    selectedCol = puzzleCol;
                } else {
                    selectedRow = row;
                    selectedCol = col;
                }
                refreshPlayButton(0);
            }
            ChooseItem item = new ChooseItem();
            item.setRow(row);
            item.setCol(col);
            // selectedIndex changes only when an option matches the caller's grid exactly.
            if (row == puzzleRow && col == puzzleCol) {
                selectedIndex = index;
            }
            sizeOptions.add(item);
            index++;
        }
    }

    /**
     * Zero-pads to two digits: 7 gives "07", 12 stays "12".
     */
    private String twoDigits(int n) {
        if (n < 10) {
            return "0" + n;
        } else {
            return "" + n;
        }
    }

    // 根据选择的行列进入游戏
    private void startGame() {
        // Records are keyed by image code and piece count only, so 4x6 and 6x4 share one record.
        RenderParams renderParams = GameConfigDao.findByImageAndSize(code, selectedRow * selectedCol);
        // A new record is created when none exists for this piece count, or when one exists but
        // findByImageSizeState finds none with state 0. Otherwise the state-0 record is reused.
        if (renderParams == null || (renderParams = GameConfigDao.findByImageSizeState(code, selectedRow * selectedCol, 0)) == null) {
            renderParams = new RenderParams();
            renderParams.setPuzzleSize(selectedRow * selectedCol);
            // State 0 marks the record as not finished (see refreshPlayButton).
            renderParams.setState(0);
            // The same random id names the record and its config file under configDir.
            String random = UUID.randomUUID().toString();
            renderParams.setCode(random);
            renderParams.setImageCode(code);
            renderParams.setGameProgress(0);
            renderParams.setPuzzleCol(selectedCol);
            renderParams.setPuzzleRow(selectedRow);
            renderParams.setUserCode(GameConfig.getUserCode());
            renderParams.setConfigPath(AppPaths.configDir + random + ".config");
            GameConfigDao.insert(renderParams);
        }
        // Records created without a grid store 0 columns. They get the current grid here, in
        // memory and in the database.
        if (renderParams.getPuzzleCol() == 0) {
            renderParams.setPuzzleCol(selectedCol);
            renderParams.setPuzzleRow(selectedRow);
            GameConfigDao.updatePuzzleRowCol(renderParams.getCode(), selectedRow, selectedCol);
        }
        // The game screen gets the grid, the local image, and the record's code and config path;
        // this screen then closes.
        Intent intent = new Intent(this, GameNewActivity.class);
        intent.putExtra("numRow", selectedRow);
        intent.putExtra("numCol", selectedCol);
        intent.putExtra("bmpPath", bmpPath);
        intent.putExtra("bmpCode", code);
        intent.putExtra("puzzleConfigPath", renderParams.getConfigPath());
        intent.putExtra("puzzleCode", renderParams.getCode());
        startActivityWithLog(this, intent);
        finish();
    }

    //刷新播放控制器，参数 index     暂无
    private void refreshPlayButton(int index) {
        // There are three outcomes. No record shows the play text without progress; state 0 shows
        // continue with a percentage; any other state shows again with the finish time. The coin
        // icon is hidden in all of them.
        RenderParams renderParams = GameConfigDao.findByImageAndSize(code, selectedRow * selectedCol);
        coinIcon.setVisibility(View.GONE);
        if (renderParams == null) {
            progressText.setVisibility(View.INVISIBLE);
            if (ImageDao.findByCode(code).getType().equals("free")) {
                playText.setText(getStringById(R.string.game_first_play_play));
            } else {
                playText.setText(getStringById(R.string.game_first_play_play));
            }
        } else if (renderParams.getState() == 0) {
            playText.setText(getStringById(R.string.game_first_play_continue));
            // gameProgress runs from 0 to 1. Example: 0.456 becomes 45.6 and rounds
            // half-up to 46, shown as "46%".
            float process = new BigDecimal(renderParams.getGameProgress() * 100).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            progressText.setVisibility(View.VISIBLE);
            progressText.setText((int) process + "%");
            progressText.setBackgroundResource(R.drawable.index_set_item_continue_bg);
        } else {
            progressText.setVisibility(View.VISIBLE);
            playText.setText(getStringById(R.string.game_first_play_again));
            // gameTime is the finish time in seconds, shown as hh:mm:ss.
            progressText.setText(formatTime(renderParams.getGameTime()));
            progressText.setBackgroundResource(R.drawable.index_set_item_completed_bg);
        }
    }

    /**
     * Example: 3725 seconds gives hh 1, mm (3725 - 3600) / 60 = 2 and ss 5, so "01:02:05". Hours
     * are not capped at 24.
     */
    private String formatTime(int levelTime) {
        int hh = (levelTime / 60) / 60;//时
        int mm = (levelTime - hh * 60 * 60) / 60;//分
        int ss = levelTime % 60;//秒
        return twoDigits(hh) + ":" + twoDigits(mm) + ":" + twoDigits(ss);
    }

    /**
     * Logs the call through the SafeDK Logger, then starts the activity. A null intent is logged
     * but not started.
     */
    public static void startActivityWithLog(AppActivity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ixtafen/puzzle/activity/base/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){
            return;
        }
        activity.startActivity(intent);
    }
}
