package binder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener of the hand-written bindings, joined to ButterKnife's debouncing listener.
 */
public abstract class ClickListener extends DebouncingOnClickListener {
    public abstract void onViewClicked(View v);

    @Override
    public void doClick(View v) {
        // Reached through the debouncing listener, so rapid repeat clicks are dropped first.
        onViewClicked(v);
    }
}
