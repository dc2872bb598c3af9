package r2;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

/**
 * Lets the feedback pages pick an image: the chosen image's Uri is handed to onPicked (null when
 * the pick was cancelled); onDenied runs when no picker can be opened.
 */
public interface ZoomController {
    /**
     * A cancelled pick passes null to onPicked, so it must accept null.
     */
    void requestImage(@NonNull Consumer<Uri> onPicked, @NonNull Runnable onDenied);
}
