package binder;

import android.view.View;

import butterknife.internal.Utils;

/**
 * View lookups of the hand-written bindings, joined to ButterKnife's Utils: a missing view fails
 * with the description in its message.
 */
public final class ViewFinder {
    public static View findView(View source, int id, String description) {
        // Throws IllegalStateException naming the description when the id is absent, so it never
        // returns null.
        return Utils.findRequiredView(source, id, description);
    }

    /**
     * Also fails, naming the description, when the view is not a cls.
     */
    public static <T> T findViewAsType(View source, int id, String description, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, description, cls);
    }
}
