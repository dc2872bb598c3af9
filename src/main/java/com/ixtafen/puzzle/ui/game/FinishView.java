/*
 * Builds and runs the end-of-game overlay. The board calls setPlayData, which renders the fixed
 * pieces into one picture that this view owns, and setTimeData, which stores the codes, piece
 * count and seconds. Both buttons read those stored fields, so they rely on setTimeData having
 * run. The picture is kept until prepare or release recycles it, and each new setPlayData recycles
 * the previous one first.
 */
package com.ixtafen.puzzle.ui.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.activity.game.GameWinActivity;
import com.ixtafen.puzzle.activity.share.ShareActivity;
import com.ixtafen.puzzle.entity.game.PuzzleGroupInfo;
import com.ixtafen.puzzle.entity.game.PuzzleSubInfo;
import com.tjbaobao.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Locale;

import app.puzzle.AppPaths;

/**
 * The win overlay: the finished picture made from the fixed pieces, the play time and piece
 * count, a share button (storage permission, request code 1) and a button that ends the game
 * and opens the win screen with the time.
 */
public class FinishView extends FrameLayout {
    private final ImageView imageView;
    private final TextView timeText, piecesText;
    private Activity activity;
    private OnFinishListener finishListener;
    private Bitmap picture;
    private String puzzleCode, bmpCode;
    private int pieces, seconds;

    public FinishView(Context context) {
        this(context, null);
    }

    public FinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
        // below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.game_finish_view_layout, this, true);
        imageView = findViewById(R.id.iv_finish_image);
        timeText = findViewById(R.id.tv_finish_time);
        piecesText = findViewById(R.id.tv_finish_pieces);
        findViewById(R.id.tv_finish_share).setOnClickListener(v -> onShareClick());
        findViewById(R.id.tv_finish_continue).setOnClickListener(v -> {
            // Starts the win screen first and only then tells the listener; with no listener set,
            // the button only launches the screen.
            getContext().startActivity(new Intent(getContext(), GameWinActivity.class).putExtra("bitmapCode", bmpCode)
                    .putExtra("puzzleCode", puzzleCode).putExtra("puzzleSize", pieces).putExtra("yourTime", seconds));
            if (finishListener != null) {
                finishListener.onFinish();
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    /** Clears the previous picture before the board fades out. */
    public void prepare() {
        // The image view is emptied before recycling so it never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        ImageUtil.recycled(picture);
        picture = null;
    }

    /**
     * Draws the fixed pieces into a picture of the puzzle's shown size. The pieces are board
     * units with the puzzle starting at (left, top); the board frees their bitmaps later, so the
     * picture is made now.
     */
    public void setPlayData(ArrayList<PuzzleGroupInfo> history, float width, float height, float left, float top,
                            float scale, int total) {
        prepare();
        // Sizes are cut to whole pixels and kept at least 1, since a bitmap with a zero side
        // cannot be created.
        picture = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Matrix matrix = new Matrix();
        for (PuzzleGroupInfo group : history) {
            for (PuzzleSubInfo piece : group.values()) {
                Bitmap bitmap = piece.getBitmap();
                // Pieces whose bitmap ImageUtil.isOk rejects are left out and show as gaps.
                if (ImageUtil.isOk(bitmap)) {
                    // Scales the piece bitmap to span getBitmapSize() board units at the given
                    // scale, then shifts it relative to the puzzle corner: with bitmap size 100,
                    // scale 0.5 and a 200-pixel bitmap the factor is 0.25, so it is drawn 50
                    // pixels wide, and posX 120 with left 20 puts it at x 50.
                    matrix.setScale(piece.getBitmapSize() * scale / bitmap.getWidth(),
                            piece.getBitmapSize() * scale / bitmap.getHeight());
                    matrix.postTranslate((piece.posX - left) * scale, (piece.posY - top) * scale);
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            }
        }
        imageView.setImageBitmap(picture);
        piecesText.setText(String.valueOf(total));
    }

    public void setTimeData(String puzzleCode, String bmpCode, int pieces, int seconds) {
        this.puzzleCode = puzzleCode;
        this.bmpCode = bmpCode;
        this.pieces = pieces;
        this.seconds = seconds;
        piecesText.setText(String.valueOf(pieces));
        // Hours are not wrapped, so 3725 seconds shows as 01:02:05 and 100 hours or more take
        // three digits; the count above replaces the total written by setPlayData.
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    private void onShareClick() {
        // From Android 10 the write permission is not checked. Below that, without the permission,
        // the request uses code 1 and its result goes to the activity, so nothing happens here if
        // no activity was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        } else if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /** Opens the share screen for the saved picture of this puzzle. */
    public void shareImage() {
        Intent intent = new Intent(getContext(), ShareActivity.class);
        // The share screen gets a path in the save directory named after puzzleCode; this view
        // does not write that file.
        intent.putExtra("imagePath", AppPaths.getSaveDir() + puzzleCode + ".jpg");
        intent.putExtra("code", puzzleCode);
        getContext().startActivity(intent);
    }

    public void release() {
        prepare();
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
