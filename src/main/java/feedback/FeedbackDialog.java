/*
 * Opens the feedback dialog over an activity and gives its page host an image picker. show builds
 * the dialog, wires a FeedbackPageHost to it and releases that host when the dialog is dismissed.
 * ImagePicker is a headless fragment kept in the activity's fragment manager under one tag. The
 * pages call requestImage, which launches the system content picker, and onActivityResult hands
 * the chosen Uri to the stored callback once.
 */
package feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.ViewGroup;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackPageHost;

import java.util.Collections;

import r2.ZoomController;

/**
 * The feedback dialog: its page host runs the start, main and finish pages inside it and is
 * released when the dialog is dismissed.
 */
public class FeedbackDialog extends AppCompatDialog {

    private FeedbackDialog(@NonNull Context context) {
        super(context, R.style.FeedbackDialog);
        setContentView(R.layout.feedback_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void show(@NonNull AppCompatActivity activity, @Nullable String versionName, @NonNull String appId) {
        FeedbackDialog dialog = new FeedbackDialog(activity);
        // A null version name is passed on as an empty string.
        FeedbackPageHost host = new FeedbackPageHost(dialog, versionName == null ? "" : versionName, appId,
                ImagePicker.of(activity), Collections::emptyMap, null, false);
        // Set before show, so the host is released on every dismissal.
        dialog.setOnDismissListener(d -> host.release());
        dialog.show();
    }

    /**
     * Picks an image from the gallery (ACTION_GET_CONTENT) for the pages, through the activity's
     * result.
     */
    public static final class ImagePicker extends Fragment implements ZoomController {

        private static final String TAG = "feedback_image_picker";
        private Consumer<Uri> onPicked;

        @NonNull
        static ImagePicker of(@NonNull AppCompatActivity activity) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // Reusing the fragment found under the tag keeps one picker per activity across
            // repeated calls.
            ImagePicker picker = (ImagePicker) manager.findFragmentByTag(TAG);
            if (picker == null) {
                picker = new ImagePicker();
                // Committed now so the fragment is attached before requestImage starts an activity
                // from it; allowing state loss lets this run after the activity has saved its
                // state.
                manager.beginTransaction().add(picker, TAG).commitNowAllowingStateLoss();
            }
            return picker;
        }

        @Override
        public void requestImage(@NonNull Consumer<Uri> onPicked, @NonNull Runnable onDenied) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                // Stored only once the launch succeeded; on ActivityNotFoundException nothing is
                // stored and onDenied runs instead.
                this.onPicked = onPicked;
            } catch (ActivityNotFoundException e) {
                onDenied.run();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            Consumer<Uri> callback = onPicked;
            // Cleared before the call, so each result reaches a callback at most once, and a
            // request made from inside the callback keeps its own callback; a result with no
            // stored callback is dropped.
            onPicked = null;
            if (callback != null) {
                // A cancelled pick or a result without data gives null.
                callback.accept(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            }
        }
    }
}
