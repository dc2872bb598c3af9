package feedbackui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackDialogHandler;
import com.ixtafen.feedback.internal.FeedbackPageHost;

/**
 * The dialog for a complaint about an in-app purchase, opened from the feedback pages; its handler
 * runs it and sends, and on dismiss tells the host's submitter whether the form was used. The
 * opener's info is already held by that submitter.
 */
public class FeedbackDialog extends AppCompatDialog {

    public FeedbackDialog(@NonNull Context context, @NonNull FeedbackPageHost host, @NonNull BannerEvent.FeedbackInfo info) {
        super(context, R.style.FeedbackDialog);
        setContentView(R.layout.feedback_dialog_in_app);
        // Full width with the height fitted to the content, like the main feedback dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FeedbackDialogHandler handler = new FeedbackDialogHandler(this, host);
        // The handler is built after the content view is set, and it reports the form's state on
        // every dismiss.
        setOnDismissListener(d -> handler.sendInAppState());
    }
}
