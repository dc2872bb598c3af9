/*
 * Binds a saved puzzle and its image record to a start dialog, then routes taps to resume, start
 * new, share or delete. bindPuzzle must run before any tap handler, because every path reads the
 * puzzle and config fields it sets. Remote images (paths containing "http") are mapped to a local
 * cached file. When that file is missing, a download to a fresh UUID-named jpg starts instead and
 * nothing opens on that tap. Each launch goes through startActivityLogged, and each path dismisses
 * the dialog before or after starting its activity.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtafen.puzzle.activity.game.GameMainActivity;
import com.ixtafen.puzzle.activity.game.GameNewActivity;
import com.ixtafen.puzzle.activity.share.ShareActivity;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tjbaobao.framework.entity.BitmapConfig;
import com.tjbaobao.framework.utils.ConstantUtil;
import com.tjbaobao.framework.utils.FileDownloader;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

import app.model.AdCreative;
import app.model.RenderParams;
import app.score.GameConfigDao;
import app.score.ImageDao;

import io.paperdb.Paper;

import java.io.File;
import java.util.UUID;

public class PuzzleStartDialog extends BaseDialog {
    /**
     * Field initializers run after the superclass constructor, so this lookup relies on
     * contentView already being set by BaseDialog.
     */
    private ImageView imageView = contentView.findViewById(R.id.iv_image);
    private ImageView deleteButton;
    private ImageView shareButton;
    private LinearLayout newButton;
    private TextView continueText;
    private View tempView;

    private RenderParams puzzle;
    private AdCreative config;

    public PuzzleStartDialog(@NonNull Context context) {
        super(context, R.layout.dialog_index_set_begin);
        imageView.setOnClickListener(this);
        deleteButton = contentView.findViewById(R.id.iv_del);
        deleteButton.setOnClickListener(this);
        shareButton = contentView.findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);
        newButton = contentView.findViewById(R.id.ll_new);
        newButton.setOnClickListener(this);
        continueText = contentView.findViewById(R.id.tv_continue);
        tempView = contentView.findViewById(R.id.tv_temp);

        // The view may not have a width when bindPuzzle first calls refreshPreview, so the preview
        // is computed again once the dialog is shown.
        setOnShowListener(this::onDialogShown);
    }

    /**
     * Rows come from getPuzzleRow and columns from getPuzzleCol; GameMainActivity below reads them
     * under other extra names.
     */
    private void startGame(RenderParams puzzle, String path) {
        // The bitmap code comes from the image config, while the puzzle code and config path come
        // from the saved puzzle.
        dismiss();
        Intent intent = new Intent(context, GameNewActivity.class);
        intent.putExtra("numRow", puzzle.getPuzzleRow());
        intent.putExtra("numCol", puzzle.getPuzzleCol());
        intent.putExtra("bmpPath", path);
        intent.putExtra("bmpCode", config.getCode());
        intent.putExtra("puzzleConfigPath", puzzle.getConfigPath());
        intent.putExtra("puzzleCode", puzzle.getCode());
        startActivityLogged(context, intent);
    }

    private void deletePuzzle(RenderParams puzzle) {
        if (puzzle == null) {
            return;
        }
        // The start dialog closes first, and all deletion happens only when the confirmation
        // dialog's continue is tapped.
        dismiss();
        new YesNoDialog(context) {
            @Override
            public void onContinueClick() {
                super.onContinueClick();

                // Paper must be initialised before Paper.book is used below.
                Paper.init(context);
                FileUtil.delFileIfExists(puzzle.getIndexPath());
                FileUtil.delFileIfExists(puzzle.getConfigPath());
                GameConfigDao.deleteByCode(puzzle.getCode());

                // The image record's preview is cleared to "" when it is null or points at this
                // puzzle's preview, so the image does not keep a path to a file deleted above.
                String path = ImageDao.findByCode(puzzle.getImageCode()).getIndexPath();
                if (path == null || path.equals(puzzle.getIndexPath())) {
                    ImageDao.updateIndexPath(puzzle.getImageCode(), "");
                }
                Paper.book("appConfig").delete(puzzle.getCode());
                PuzzleStartDialog.this.onDeleted();
            }
        }.show();
    }

    /**
     * State 0 with a non-zero column count means a paused game that can resume; a non-zero state
     * goes to sharing; no puzzle starts a fresh game.
     */
    private void openPuzzle() {
        if (puzzle != null) {
            if (puzzle.getState() == 0) {
                if (puzzle.getPuzzleCol() != 0) {
                    // A local path is used as is. A remote one counts only if its cached file
                    // exists and decodes. Otherwise the bad file is removed, a download starts,
                    // and path becomes null so no game starts this time.
                    String path = config.getPath();
                    if (path.contains("http")) {
                        path = FileDownloader.getFilePath(path);
                        if (path == null || !FileUtil.exists(path) || !ImageUtil.isOk(path)) {
                            FileUtil.delFileIfExists(path);
                            path = null;
                            String localPath = ConstantUtil.getImageFilesPath() + UUID.randomUUID().toString() + ".jpg";
                            FileDownloader.getInstance().download(config.getPath(), localPath);
                        }
                    }
                    if (path != null) {
                        // The path may be a file on disk or an asset name, and either is accepted.
                        if (FileUtil.exists(path) || Tools.getAssetsInputSteam(path) != null) {
                            startGame(puzzle, path);
                        }
                    }


                }
            } else {
                sharePuzzle(puzzle);
            }
        } else {
            startMainGame(false);
        }
    }

    private void refreshPreview() {
        // Width 0 means the view has not been laid out yet. The call returns and relies on the
        // show listener to run it again.
        if (imageView.getWidth() == 0) {
            return;
        }
        String uri = config.getIndexPath();
        if (puzzle != null) {
            uri = puzzle.getIndexPath();
        }
        // Falls back to the image's own path when neither the config nor the puzzle gives a
        // preview.
        if (uri == null || uri.equals("")) {
            uri = config.getPath();
        }
        String imagePath = FileDownloader.getFilePath(uri);

        // A null config means the image could not be read, and then the preview stays unchanged.
        BitmapConfig bitmapConfig = ImageUtil.getBitmapConfig(imagePath);
        if (bitmapConfig != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            int width = imageView.getWidth();
            int height;
            // The height keeps the image aspect ratio at the view's width. For example, a 1000x500
            // image in a 600 px wide view gives 500*600/1000 = 300 px, and a square image gives
            // height = width.
            if (bitmapConfig.getWidth() == bitmapConfig.getHeight()) {
                height = width;
            } else if (bitmapConfig.getWidth() > bitmapConfig.getHeight()) {
                height = (int) ((float) bitmapConfig.getHeight() * width / bitmapConfig.getWidth());
            } else {
                height = (int) ((float) bitmapConfig.getHeight() * width / bitmapConfig.getWidth());
            }

            // A path that exists on disk loads as a file. Anything else is treated as an asset
            // path.
            if (FileUtil.exists(imagePath)) {
                Picasso.get()
                        .load("file:///" + imagePath)
                        .resize(width, height)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView);
            } else {
                Picasso.get()
                        .load("file:///android_asset/" + imagePath)
                        .resize(width, height)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView);
            }
            // Heights up to 319 dp set both width and height. Taller previews are capped at 280 dp
            // and keep their current width.
            if (height <= Tools.dpToPx(319)) {
                layoutParams.width = width;
                layoutParams.height = height;
                imageView.requestLayout();
            } else {
                layoutParams.height = Tools.dpToPx(280);
                imageView.requestLayout();
            }


        }
    }

    private void startMainGame(boolean isNew) {
        dismiss();
        if (puzzle == null) {
            // With no saved puzzle, the game starts only when an index path could be resolved. A
            // missing remote file just starts a download into the image cache.
            String path = config.getIndexPath();
            if (path.contains("http")) {
                path = FileDownloader.getFilePath(path);
                if (path == null || !new File(path).exists()) {
                    String localPath = ConstantUtil.getImageCachePath() + UUID.randomUUID().toString() + ".jpg";
                    FileDownloader.getInstance().download(config.getIndexPath(), localPath);
                }
            }
            if (path != null) {
                Intent intent = new Intent(context, GameMainActivity.class);
                intent.putExtra("bitmapPath", config.getPath());
                intent.putExtra("code", config.getCode());
                intent.putExtra("indexPath", path);
                startActivityLogged(context, intent);
            }
        } else {
            String path = config.getIndexPath();
            if (path.contains("http")) {
                path = FileDownloader.getFilePath(path);
                if (path == null || !new File(path).exists()) {
                    String localPath = ConstantUtil.getImageCachePath() + UUID.randomUUID().toString() + ".jpg";
                    FileDownloader.getInstance().download(config.getIndexPath(), localPath);
                }
            }

            // With a saved puzzle, the activity starts in any case and also gets the puzzle's row
            // and column counts.
            Intent intent = new Intent(context, GameMainActivity.class);
            intent.putExtra("bitmapPath", config.getPath());
            intent.putExtra("code", config.getCode());
            intent.putExtra("indexPath", path);
            intent.putExtra("puzzleRow", puzzle.getPuzzleRow());
            intent.putExtra("puzzleCol", puzzle.getPuzzleCol());
            startActivityLogged(context, intent);
        }
    }

    private void sharePuzzle(RenderParams puzzle) {
        if (puzzle == null) {
            return;
        }
        // Sharing needs the source image on disk. When it does not decode, a download starts and
        // the dialog stays open so the user can tap again.
        String path = ImageDao.findByCode(puzzle.getImageCode()).getPath();
        if (ImageUtil.isOk(FileDownloader.getFilePath(path))) {
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("imagePath", puzzle.getIndexPath());
            intent.putExtra("code", puzzle.getCode());
            startActivityLogged(context, intent);
            dismiss();
        } else {
            FileDownloader.getInstance().download(path, ConstantUtil.getImageFilesPath() + UUID.randomUUID().toString() + ".jpg");
        }
    }

    @Override
    public void onContinueClick() {
        super.onContinueClick();
        openPuzzle();
    }


    @Override
    public void onOtherClick(View v, int viewId) {
        int id = v.getId();

        switch (id) {
            case R.id.iv_image:
                openPuzzle();
                break;
            case R.id.iv_del:
                deletePuzzle(puzzle);
                break;
            case R.id.iv_share:
                sharePuzzle(puzzle);
                break;
            case R.id.ll_new:
                startMainGame(true);
                break;
        }
    }

    /**
     * Sets the dialog's state and shows it. The delete button is hidden on every bind, so
     * showDeleteButton has to be called after this to reveal it.
     */
    public void bindPuzzle(RenderParams puzzle, AdCreative config) {
        this.puzzle = puzzle;
        this.config = config;

        deleteButton.setVisibility(View.GONE);

        // A paused puzzle (state 0) with columns shows continue and shares the row with the new
        // button by weight. With 0 columns, the new button gets a fixed 100 dp and continue is
        // hidden.
        if (puzzle != null && puzzle.getState() == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) newButton.getLayoutParams();

            if (puzzle.getPuzzleCol() != 0) {
                layoutParams.width = 0;
                layoutParams.weight = 1;
                continueButton.setVisibility(View.VISIBLE);
                continueText.setText(getString2(R.string.game_paused_continue));
                tempView.setVisibility(View.VISIBLE);
                newButton.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = Tools.dpToPx(100);
                layoutParams.weight = 0;
                continueButton.setVisibility(View.GONE);
                tempView.setVisibility(View.GONE);
                newButton.setLayoutParams(layoutParams);
            }
            shareButton.setVisibility(View.VISIBLE);
        } else {
            // A missing or finished puzzle gets only the 180 dp new button, and share is offered
            // only when a puzzle exists.
            continueButton.setVisibility(View.GONE);
            tempView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) newButton.getLayoutParams();
            layoutParams.width = Tools.dpToPx(180);
            layoutParams.weight = 0;
            newButton.setLayoutParams(layoutParams);
            if (puzzle == null) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
            }
        }
        refreshPreview();
        super.show();
    }

    private void onDialogShown(DialogInterface dialogInterface) {
        refreshPreview();
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public void onCancelClick() {
        super.onCancelClick();
    }

    /**
     * Called after a confirmed delete. It does nothing here, so subclasses override it to refresh
     * their lists.
     */
    protected void onDeleted() {

    }

    public void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }
}
