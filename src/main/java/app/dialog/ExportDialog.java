/*
 * Exports a puzzle as a JPEG (bt_continue_pic) or an MP4 (continue button) under
 * AppPaths.getSharePath(), with the item code as the file name. The export runs on a background
 * thread, which reports back through handler messages: 101 for video progress with a bundle, 102
 * to hide the video button, 103 for a render error, and 104 for a saved picture path in obj. The
 * picture gets a watermark unless GameConfig.isSubscribe() is true.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import app.model.RenderParams;
import app.puzzle.AppPaths;
import app.puzzle.GameConfig;
import app.puzzle.PuzzleRenderer2;
import app.score.ImageDao;

import imaging.WatermarkUtil;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.Tools;

public class ExportDialog extends BaseDialog{
    /**
     * exportItem and quality are set before updateContinueVisibility because it reads exportItem.
     */
    public ExportDialog(@NonNull final Context context, RenderParams item, int quality) {

        super(context, R.layout.dialog_export_res_choose_layout);
        this.exportItem = item;
        progressDialog = new LoadingDialog(context);
        contentView.findViewById(R.id.bt_continue_pic).setOnClickListener(this);
        this.quality = quality;
        updateContinueVisibility();
    }

    private void updateContinueVisibility() {
        // If the image at the item's path cannot be encoded to video, message 102 is posted and
        // later hides the continue button.
        if(!PuzzleRenderer2.canEncodeVideo(ImageDao.findByCode(exportItem.getImageCode()).getPath()))
            sendDataMessage(102, null);
    }

    private RenderParams exportItem;
    private LoadingDialog progressDialog;

    /**
     * A null item returns without saving and without any message.
     */
    private void savePicture(RenderParams item) {
        if (item == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String outPath = AppPaths.getSharePath() + item.getCode() + ".jpg";
                // Non-subscribers get the image decoded and drawn with the watermark drawable,
                // then saved as a new file. Subscribers get a direct file copy.
                if (!GameConfig.isSubscribe()) {
                    Bitmap watermark = WatermarkUtil.addWatermark(ImageUtil.getBitmap(item.getIndexPath()),
                            BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark));
                    ImageUtil.saveBitmap(watermark, outPath);
                } else {
                    FileUtil.copyFile(item.getIndexPath(), outPath);
                }
                // The path goes in obj, not a bundle, which is why case 104 reads obj.
                sendMessage(104, outPath);
            }
        }).start();
    }

    private void saveVideo(RenderParams item) {
        // The progress dialog is shown before the render thread starts. Only a finished progress
        // report or message 103 dismisses it.
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                final String path = AppPaths.getSharePath() + item.getCode() + ".mp4";
                PuzzleRenderer2 r = new PuzzleRenderer2(item.getCode(), path);
                // The quality chosen for this export is passed to the renderer as its speed.
                r.setSpeed(quality);
                r.setListener(new PuzzleRenderer2.RenderListener() {
                    @Override
                    public void onProgress(float progress) {
                        Bundle bd = new Bundle();
                        bd.putFloat("progress", progress);
                        bd.putString("videoPath", path);
                        // Each progress report posts its own message carrying both the fraction
                        // and the output path.
                        sendDataMessage(101, bd);
                    }

                    @Override
                    public void onError() {
                        sendDataMessage(103, null);
                    }
                });
                r.start2();
            }
        }.start();
    }

    @Override
    public void onContinueClick() {
        // The super call dismisses this dialog first, and then video rendering starts behind the
        // progress dialog.
        super.onContinueClick();
        saveVideo(exportItem);
    }

    protected void onSaveClick() {
        dismiss();
        savePicture(exportItem);
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        switch (v.getId()) {
            case R.id.bt_continue_pic:
                onSaveClick();
                break;
        }
    }

    int quality = 0;
    /**
     * Set on the first progress report of 1 or more and never cleared, so the success toast
     * appears for at most one video per dialog instance.
     */
    private boolean saved = false;

    @Override
    public void onHandleMessage(Message msg, int what, Object obj) {
        // The super call handles message 1001, which finishes the animated dismiss.
        super.onHandleMessage(msg, what, obj);
        switch (what){
            case 104:
                String path = (String)obj;
                showSaveSuccess(path);
                break;
            case 101:
                float progress = msg.getData().getFloat("progress");
                final String p = msg.getData().getString("videoPath");
                progressDialog.setProgress(progress);
                // Repeated final progress reports after the first are ignored for closing and
                // toasting, though the progress bar still updates.
                if(progress >=1f && !saved) {
                    saved = true;
                    progressDialog.dismiss();
                    showSaveSuccess(p);
                }
                break;
            case 102:
                continueButton.setVisibility(View.GONE);
                break;
            case 103:
                progressDialog.dismiss();
                AlertHelper.obtain(context, getString2(R.string.dialog_tip_video_error)).show();
                break;
        }
    }

    /**
     * The default only shows a toast; the path is available to overrides.
     */
    protected void showSaveSuccess(String path){
        Tools.showToast(getString2(R.string.toast_save_success));
    }

}
