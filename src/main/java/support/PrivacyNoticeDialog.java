package support;

import android.app.Activity;
import android.app.AlertDialog;

import callback.PrivacyCallback;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

/**
 * Tells the user about the privacy policy; closing it with OK accepts.
 */
public class PrivacyNoticeDialog {

    public static AlertDialog show(Activity activity, PrivacyCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.ixtafen_sdk_privacy_title)
                .setMessage(R.string.ixtafen_sdk_privacy_notice)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onAccept())
                .setOnCancelListener(d -> callback.onBackPressed())
                .create();
        dialog.show();
        return dialog;
    }
}
