package viewholder;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Holds one part of a layout and finds the views inside it.
 */
public class BaseLayoutHolder<V extends View> {

    @NonNull
    public final V root;

    public BaseLayoutHolder(@NonNull V root) {
        this.root = root;
    }

    @NonNull
    protected <T extends View> T findChild(@IdRes int id) {
        // Searches root and everything inside it, and fails at once with "View is null" when the
        // id is missing.
        return Objects.requireNonNull(root.findViewById(id), "View is null");
    }
}
