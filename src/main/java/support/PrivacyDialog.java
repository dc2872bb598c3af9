package support;

import android.app.Activity;
import android.app.AlertDialog;

import callback.PrivacyCallback;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

/**
 * Asks the user to agree to the privacy policy: agree, disagree, or back.
 */
public class PrivacyDialog {

    public static AlertDialog show(Activity activity, PrivacyCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.ixtafen_sdk_privacy_title)
                .setMessage(R.string.ixtafen_sdk_privacy_message)
                .setCancelable(true)
                .setPositiveButton(R.string.ixtafen_sdk_privacy_agree, (d, which) -> callback.onAccept())
                .setNegativeButton(R.string.ixtafen_sdk_privacy_disagree, (d, which) -> callback.onDisagree())
                .setOnCancelListener(d -> callback.onBackPressed())
                .create();
        dialog.show();
        return dialog;
    }
}
