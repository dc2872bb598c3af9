package support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import callback.PrivacyCallback;

import com.ixtafen.policy.EwPolicySDK;
import com.ixtafen.puzzle.activity.PrivacyPolicyActivity;
import com.ixtafen.puzzle.activity.TermActivity;

import peldemex.AcceptCallback;

/**
 * Asks the user to agree to the privacy policy in the policy SDK's consent dialog, in its mainland
 * China form, with the agreement checkbox.
 */
public class PrivacyDialog {

    public static void show(Activity activity, PrivacyCallback callback) {
        // Area 1 is the mainland China form, which shows the agreement checkbox.
        show(activity, callback, 1);
    }

    /**
     * Publish area 1 is mainland China, 2 the Google Play form. The dialog's policy and terms links
     * open the app's own pages; declining, after the dialog's own exit confirmation, disagrees.
     */
    static void show(Activity activity, PrivacyCallback callback, int publishArea) {
        EwPolicySDK.newDialogBuilder(activity)
                .setPublishArea(publishArea)
                .setCheckBoxVisible(publishArea == 1)
                .setSpanConverter(span -> new URLSpan(span.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        // The privacy policy's link names it "private"; any other is the terms.
                        Context context = widget.getContext();
                        Class<?> page = getURL().contains("private") ? PrivacyPolicyActivity.class : TermActivity.class;
                        // Started from the clicked view's context, the dialog's own.
                        context.startActivity(new Intent(context, page));
                    }
                })
                .setListener(new AcceptCallback() {
                    @Override
                    public void onAccept() {
                        callback.onAccept();
                    }

                    @Override
                    public void onDecline() {
                        // Declining reaches the caller as onDisagree, after the dialog's own exit
                        // confirmation.
                        callback.onDisagree();
                    }
                })
                .show();
    }
}
