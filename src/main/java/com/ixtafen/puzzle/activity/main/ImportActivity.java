/*
 * Lets the user crop an image before it becomes a puzzle. The path arrives in the "imgPath" extra,
 * and afterInit loads a screen-sized copy into ImageCupNewView. The toolbar rotates the image,
 * resets it, picks one of three aspect options or reopens the gallery. Next crops to a new file,
 * deletes the source and opens ImportFinishActivity with request 1001; an OK result from there is
 * passed on to this screen's caller with result code 1. Gallery picks arrive through a
 * ResourcesGetTools built on first use, and each pick is copied, downscaled and loaded in place of
 * the current image.
 */
package com.ixtafen.puzzle.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixtafen.puzzle.activity.base.AppActivity;
import com.ixtafen.puzzle.ui.main.ImageCupNewView;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.ConstantUtil;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.ImageUtil;
import com.tjbaobao.framework.utils.ResourcesGetTools;
import com.tjbaobao.framework.utils.RxJavaUtil;
import com.tjbaobao.framework.utils.Tools;

import app.puzzle.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImportActivity extends AppActivity {

    private ImageCupNewView imageCupView;
    /**
     * Path of the image being cropped; it starts as the launch extra, is replaced by each new
     * gallery pick, and is deleted once a crop is saved or a pick fails.
     */
    private String imagePath;
    private View resetView;
    /**
     * Total clockwise turns applied through the rotate button, kept in 0, 90, 180 or 270 so reset
     * can turn the view back by exactly this amount.
     */
    private int rotation=0;
    /**
     * Stays null until the gallery is first opened, so onActivityResult forwards results to it
     * only after pickImage has run.
     */
    private ResourcesGetTools resourcesGetTools = null;
    private View proportion1View;
    private View proportion2View;
    private View proportion3View;

    /**
     * Any crop change makes the reset button fully opaque; reset and each newly loaded pick dim it
     * back to 0.4.
     */
    private class ImageCupChangeListener implements ImageCupNewView.OnChangeListener{

        @Override
        public void onChanged() {
            resetView.setAlpha(1f);
        }

    }


    /**
     * Each of the three aspect buttons owns one listener holding its index 0 to 2, which selects
     * the button and passes the ratio type the crop view expects.
     */
    private class ProportionClickListener implements View.OnClickListener{
        private int ratioIndex;

        public ProportionClickListener(int ratioIndex) {
            this.ratioIndex = ratioIndex;
        }

        @Override
        public void onClick(View view) {
            // Returns without changing the selection when Tools.cantOnclik() reports true.
            if(Tools.cantOnclik()) {
                return;
            }
            // All three are cleared first so exactly one button shows as selected after the click.
            proportion1View.setSelected(false);
            proportion2View.setSelected(false);
            proportion3View.setSelected(false);
            if(ratioIndex==0) {
                proportion1View.setSelected(true);
                imageCupView.setRatioType(0);
            } else if(ratioIndex==1) {
                proportion2View.setSelected(true);
                imageCupView.setRatioType(3);
            } else if(ratioIndex==2) {
                proportion3View.setSelected(true);
                imageCupView.setRatioType(5);
            }
        }
    }

    @Override
    protected void initData() {
        imagePath = getIntent().getStringExtra("imgPath");
        canShowAd = false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.import_activity_layout);
        imageCupView = findViewById(R.id.imageCupView);
        imageCupView.setOnChangeListener(new ImageCupChangeListener());

        proportion1View = findViewById(R.id.tv_proportion1);
        proportion2View = findViewById(R.id.tv_proportion2);
        proportion3View = findViewById(R.id.tv_proportion3);
        proportion1View.setSelected(true);

        proportion1View.setOnClickListener(new ProportionClickListener(0));
        proportion2View.setOnClickListener(new ProportionClickListener(1));
        proportion3View.setOnClickListener(new ProportionClickListener(2));

        View rotateView = findViewById(R.id.iv_rotate);
        resetView = findViewById(R.id.iv_reset);
        View nextView = findViewById(R.id.iv_next);
        View backView = findViewById(R.id.iv_back);

        rotateView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        resetView.setAlpha(0.4f);
        nextView.setOnClickListener(this);
        backView.setOnClickListener(this);

        Tools.setOnclickBackground(rotateView);
        Tools.setOnclickBackground(resetView);
        Tools.setOnclickBackground(nextView);
        Tools.setOnclickBackground(backView);
    }

    @Override
    protected void afterInit() {
        // Decodes at roughly screen size rather than full resolution; pickImage calls this again
        // after each new pick.
        Bitmap bitmap = ImageUtil.compressImage(imagePath,DeviceUtil.getScreenWidth(),DeviceUtil.getScreenHeight());
        imageCupView.setBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used for ImportFinishActivity in onClick; only an OK result
        // closes this screen, and its intent is passed on unchanged.
        if(requestCode==1001) {
            if(resultCode==RESULT_OK) {
                setResult(1,data);
                finish();
            }
        }
        // Gallery results still reach ResourcesGetTools even after the 1001 branch has called
        // finish.
        if(resourcesGetTools!=null) {
            resourcesGetTools.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_rotate:
                // setAngle takes a relative turn of 90 each time, while this counter wraps; after
                // four turns it is back to 0, so reset then calls setAngle(0).
                rotation = (rotation+90)%360;
                imageCupView.setAngle(90);
                break;
            case R.id.iv_reset:
                // Undo all rotations made so far
                imageCupView.setAngle(-rotation);
                rotation = 0;
                resetView.setAlpha(0.4f);
                break;
            case R.id.iv_next:
                // The new file takes a random UUID name in the image files folder, with the
                // FileUtil.getPrefix part of the source path after the dot.
                String outPath = ConstantUtil.getImageFilesPath()+ UUID.randomUUID().toString()+"."+ FileUtil.getPrefix(imagePath);
                String path = imageCupView.cropAndSave(outPath);
                // A null result means the crop could not be saved, so the screen closes without
                // deleting the source.
                if(path==null) {
                    finish();
                    return;
                }
                // The source is deleted as soon as the crop is written; the next screen is opened
                // only if the new file is really on disk.
                FileUtil.delFileIfExists(imagePath);
                File file = new File(outPath);
                if(file.exists()) {
                    Intent ifIntent = new Intent(this, ImportFinishActivity.class);
                    ifIntent.putExtra("bitmapPath",outPath);
                    startActivityForResult(ifIntent,1001);
                }
                break;
            case R.id.iv_back:
                pickImage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageCupView.recycleBitmap();
    }

    @Override
    public void onBackPressed() {
        // Going back reopens the gallery instead of leaving the screen
        pickImage();
    }

    /**
     * The gallery helper and its listener are built once and reused, so later calls only reopen
     * the gallery.
     */
    private void pickImage(){
        if (resourcesGetTools == null) {
            resourcesGetTools = new ResourcesGetTools(this);
            resourcesGetTools.setOnResourcesGetListener(new ResourcesGetTools.OnResourcesGetListener() {
                @Override
                public void onSuccess(int requestCode, String bitmapPath, Intent data) {
                }

                @Override
                public void onSuccess(int requestCode, Uri bitmapUri, Intent data) {
                    ResourcesGetTools.OnResourcesGetListener.super.onSuccess(requestCode, bitmapUri, data);
                }

                @Override
                public void onSuccess(int requestCode, InputStream inputStream, Intent data) {
                    RxJavaUtil.runOnIOToUI(new RxJavaUtil.RxTask<String >(){

                        // Copies the picked image, scales it down to about screen width and applies its stored rotation
                        @Override
                        public String  onIOThreadBack() {
                            try {
                                // The previous image is deleted before the copy, so a pick that
                                // later fails to decode still loses it.
                                FileUtil.delFileIfExists(imagePath);
                                String path = AppPaths.getTempImagePath() + UUID.randomUUID().toString() + ".png";
                                File file = new File(path);
                                FileUtil.copyFile(inputStream,path);
                                InputStream fileInputStream = new FileInputStream(file);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                // This first pass only reads the dimensions into options.outWidth
                                // and outHeight, without decoding any pixels.
                                BitmapFactory.decodeStream(fileInputStream, null, options);

                                int width = options.outWidth;
                                int height = options.outHeight;
                                // A file whose bounds cannot be read skips decoding and makes the
                                // task return null, so the UI keeps the current image.
                                if(width>0&&height>0) {
                                    // The target edge is the screen width but never below 1080
                                    // pixels.
                                    float size = Math.max(DeviceUtil.getScreenWidth(),1080);
                                    float scaleWidth = ((float)width)/size;
                                    float scaleHeight = ((float)height)/size;
                                    float scale = scaleWidth>scaleHeight?scaleWidth:scaleHeight;
                                    // Adding 0.5 before the cast rounds to the nearest whole
                                    // factor; for example, a 4000x3000 image with size 1080 gives
                                    // 3.70 + 0.5 = 4.20, so inSampleSize is 4.
                                    scale=scale+0.5f;
                                    if(scale<1) {
                                        scale = 1;
                                    }
                                    options.inSampleSize=(int)scale;
                                    options.inJustDecodeBounds = false;
                                    //这里一定要将其设置回false，因为之前我们将其设置成了true
                                    //否则在BitmapFactory.decodeStream会返回null
                                    fileInputStream.close();

                                    // The stored orientation is read from the copied file while it
                                    // still holds the original data, before it is overwritten
                                    // below.
                                    float angle = ImageUtil.readPictureDegree(path);
                                    // A new stream is opened because the bounds pass has already
                                    // consumed the first one.
                                    fileInputStream = new FileInputStream(file);
                                    Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
                                    if(ImageUtil.isOk(bitmap)) {
                                        if(angle!=0) {
                                            bitmap = ImageUtil.rotateBitmap(bitmap,angle);
                                        }
                                        // The decoded and rotated bitmap is saved over the same
                                        // temp path, so the returned path points at the reduced
                                        // image.
                                        ImageUtil.saveBitmap(bitmap,path);
                                        bitmap.recycle();
                                    }
                                    fileInputStream.close();
                                    return path;
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onUIThread(String path) {
                            if(ImageUtil.isOk(path)) {
                                // The new path replaces the old one, and afterInit reloads it; the
                                // crop view then lays out the bitmap and fits the crop frame again
                                // before redrawing.
                                imagePath = path;
                                afterInit();
                                imageCupView.layoutBitmap();
                                imageCupView.fitCupRect();
                                imageCupView.invalidate();
                                resetView.setAlpha(0.4f);
                            }
                        }
                    });
                }

                @Override
                public void onFail(int requestCode, int resultCode) {
                    // A failed or cancelled pick deletes the current image and closes this screen
                    // with RESULT_OK and no data.
                    FileUtil.delFileIfExists(imagePath);
                    ImportActivity.this.setResult(RESULT_OK,null);
                    ImportActivity.this.finish();
                }
            });
        }
        resourcesGetTools.getImgByGallery();
    }
}
