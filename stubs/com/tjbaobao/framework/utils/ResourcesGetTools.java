// Replacement for the tjbaobao framework (not served), written from the project's calls: opens the
// system gallery from an activity and hands the picked image back to its listener (as a Uri, then
// as an open stream, and as a path when it is a file), or tells it that nothing was picked.
package com.tjbaobao.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesGetTools {
    public static final int REQUEST_CODE_GALLERY = 2101;
    /** The result code given to onFail when the picked image cannot be opened. */
    public static final int RESULT_OPEN_FAILED = -2;

    private final Activity activity;
    private OnResourcesGetListener listener;

    public ResourcesGetTools(Activity activity) {
        this.activity = activity;
    }

    public interface OnResourcesGetListener {
        default void onSuccess(int requestCode, String path, Intent data) {
        }

        default void onSuccess(int requestCode, Uri uri, Intent data) {
        }

        default void onSuccess(int requestCode, InputStream inputStream, Intent data) {
        }

        default void onFail(int requestCode, int resultCode) {
        }
    }

    public void setOnResourcesGetListener(OnResourcesGetListener listener) {
        this.listener = listener;
    }

    public void getImgByGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /** To be called from the activity's onActivityResult; other request codes are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_GALLERY || listener == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            listener.onFail(requestCode, resultCode);
            return;
        }
        listener.onSuccess(requestCode, uri, data);
        if ("file".equals(uri.getScheme())) {
            listener.onSuccess(requestCode, uri.getPath(), data);
        }
        InputStream inputStream;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
        } catch (IOException | SecurityException e) {
            inputStream = null;
        }
        if (inputStream == null) {
            listener.onFail(requestCode, RESULT_OPEN_FAILED);
            return;
        }
        listener.onSuccess(requestCode, inputStream, data);
    }
}
