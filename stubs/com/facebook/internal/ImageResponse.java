package com.facebook.internal;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's image response (sign-in service, not rebuilt): the fetched
 * picture, or null when it could not be fetched.
 */
public class ImageResponse {
    private final Bitmap bitmap;

    ImageResponse(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
