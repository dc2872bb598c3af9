package com.ixtafen.feedback.internal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Slides a page or step sideways by its parent's width. Directions: 1 comes in from the right,
 * 2 leaves to the right, 3 leaves to the left; a view that has left is GONE.
 */
final class ViewTransitions {

    private ViewTransitions() {}

    private static int distance(@NonNull View view) {
        View parent = (View) view.getParent();
        // A view without a parent uses its own width, which is 0 before layout.
        return parent == null ? view.getWidth() : parent.getWidth();
    }

    static void animateIn(@NonNull View view, short dir, int ms) {
        // Cancelling also skips a running slide-out's end action, so the view is not hidden
        // afterwards.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // Any dir but 1 comes in from the left.
        view.setTranslationX(dir == 1 ? distance(view) : -distance(view));
        // Clears any listener an earlier animation left on the view's animator.
        view.animate().translationX(0).setDuration(ms).setListener(null);
    }

    static void animateOut(@NonNull View view, short dir, int ms, @Nullable Runnable end) {
        view.animate().cancel();
        // Any dir but 2 leaves to the left.
        view.animate().translationX(dir == 2 ? distance(view) : -distance(view)).setDuration(ms)
                .withEndAction(() -> {
                    view.setVisibility(View.GONE);
                    // Set back to 0 so the view is in place if it is shown again some other way.
                    view.setTranslationX(0);
                    if (end != null) end.run();
                });
    }
}
