package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's image request (sign-in service, not rebuilt): which picture to
 * fetch and whom to tell.
 */
public class ImageRequest {
    final Context context;
    final Uri imageUri;
    final Callback callback;

    private ImageRequest(Builder builder) {
        context = builder.context;
        imageUri = builder.imageUri;
        callback = builder.callback;
    }

    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    public static class Builder {
        private final Context context;
        private final Uri imageUri;
        private Callback callback;

        public Builder(Context context, Uri imageUri) {
            this.context = context;
            this.imageUri = imageUri;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The tag is dropped here, whereas the Facebook SDK's builder keeps it for getCallerTag.
         */
        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
