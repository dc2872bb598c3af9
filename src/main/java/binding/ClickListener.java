package binding;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener of the hand-written bindings: ButterKnife's debouncing listener, whose doClick
 * the binding implements.
 */
public abstract class ClickListener extends DebouncingOnClickListener {
}
