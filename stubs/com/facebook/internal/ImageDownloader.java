package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK's image downloader (sign-in service, not rebuilt): reads the
 * picture off the main thread (http(s) by URL, other schemes through the content resolver) and
 * answers the request's callback on the main thread, with a null picture when there is none.
 */
public class ImageDownloader {
    public static void downloadAsync(final ImageRequest request) {
        new Thread(() -> {
            Bitmap bitmap = null;
            if (request.imageUri != null) {
                String scheme = request.imageUri.getScheme();
                try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
                        ? new URL(request.imageUri.toString()).openStream()
                        : request.context.getContentResolver().openInputStream(request.imageUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // The error is only printed; Facebook's response would carry it.
                    e.printStackTrace();
                }
            }
            final ImageResponse response = new ImageResponse(bitmap);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (request.callback != null) {
                    request.callback.onCompleted(response);
                }
            });
        }).start();
    }
}
