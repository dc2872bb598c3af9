package support;

import android.app.Activity;

import callback.PrivacyCallback;

/**
 * Tells the user about the privacy policy in the policy SDK's consent dialog, in its Google Play
 * form (no checkbox).
 */
public class PrivacyNoticeDialog {

    public static void show(Activity activity, PrivacyCallback callback) {
        // Area 2 is the Google Play form, so no checkbox is shown.
        PrivacyDialog.show(activity, callback, 2);
    }
}
