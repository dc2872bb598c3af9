// Replacement for the tjbaobao framework (not served), written from the project's calls: decoding
// images from a file (or, failing that, an asset under the same path), scaling, tinting,
// rotating, compressing and saving bitmaps.
package com.tjbaobao.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.tjbaobao.framework.entity.BitmapConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

    private static InputStream open(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                return null;
            }
        }
        return Tools.getAssetsInputSteam(path);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream in = open(path);
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBitmap(String path) {
        return decode(path, null);
    }

    /** Decodes the image sub-sampled by a power of two, keeping it at least width x height. */
    public static Bitmap compressImage(String path, int width, int height) {
        BitmapConfig config = getBitmapConfig(path);
        if (config == null) {
            return null;
        }
        int sample = 1;
        while (config.getWidth() / (sample * 2) >= width && config.getHeight() / (sample * 2) >= height
                && width > 0 && height > 0) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decode(path, options);
    }

    /** The image's size read from its header, or null when it is no image. */
    public static BitmapConfig getBitmapConfig(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new BitmapConfig(options.outWidth, options.outHeight);
    }

    public static BitmapConfig getBitmapConfig(Bitmap bitmap) {
        if (!isOk(bitmap)) {
            return null;
        }
        return new BitmapConfig(bitmap.getWidth(), bitmap.getHeight());
    }

    public static boolean isOk(String path) {
        return getBitmapConfig(path) != null;
    }

    public static boolean isOk(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /** A copy of the bitmap stretched to width x height. */
    public static Bitmap matrixBitmap(Bitmap bitmap, float width, float height) {
        if (!isOk(bitmap)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A copy of the bitmap with every pixel painted in color, keeping its alpha. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (!isOk(bitmap)) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int rgb = color & 0x00FFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | rgb;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** A copy of the bitmap turned clockwise by degree. */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (!isOk(bitmap)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The rotation that the photo's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static void recycled(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Saves as PNG or WEBP by the path's extension, else as JPEG; returns the path, or null. */
    public static String saveBitmap(Bitmap bitmap, String path) {
        if (!isOk(bitmap) || path == null) {
            return null;
        }
        String prefix = FileUtil.getPrefix(path).toLowerCase();
        Bitmap.CompressFormat format = prefix.equals("png") ? Bitmap.CompressFormat.PNG
                : prefix.equals("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out) ? path : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
