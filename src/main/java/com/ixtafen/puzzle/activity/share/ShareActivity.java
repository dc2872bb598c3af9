/*
 * Reads the image path from the intent once in initData and shows it full-size in initView. Each
 * click goes back, opens ExportDialog for the puzzle named by "code", or shares through
 * ShareHelper.
 */
package com.ixtafen.puzzle.activity.share;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.activity.base.AppActivity;

import app.dialog.ExportDialog;
import app.puzzle.ShareHelper;
import app.score.GameConfigDao;

/**
 * Shows a finished puzzle's image (extra "imagePath"; "code" names the puzzle) and shares it
 * through ShareHelper; the export button saves it as a picture or a video through ExportDialog.
 */
public class ShareActivity extends AppActivity {
    private String imagePath;

    @Override
    protected void initData() {
        // The value is null when the extra is missing, and decodeFile then yields no bitmap.
        imagePath = getIntent().getStringExtra("imagePath");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.share_activity_layout);
        ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share_ins).setOnClickListener(this);
        findViewById(R.id.iv_share_face).setOnClickListener(this);
        findViewById(R.id.iv_share_twi).setOnClickListener(this);
        findViewById(R.id.iv_share_more).setOnClickListener(this);
        findViewById(R.id.bt_export).setOnClickListener(this);
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.bt_export) {
            // The puzzle is looked up by its code at the moment of the click, not when the screen
            // opens.
            new ExportDialog(this, GameConfigDao.findByCode(getIntent().getStringExtra("code")), 0).show();
        } else if (ShareHelper.isAppInstalled(view.getId(), this)) {
            ShareHelper.shareTo(view.getId(), this, imagePath, null);
        }
    }
}
