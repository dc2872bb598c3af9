/* Stand-in for the ad card's dialog (the maker's card UI; not in the project, and an ad service is
 * not rebuilt): a plain dialog naming the first material of the card; showing it reports the show
 * and that material, dismissing it reports the close. */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import ad.cache.CacheManager;
import ad.cache.CachedMedia;

import com.ixtafen.ad.card.listener.OnNativeAdCardListener;

public class NativeAdDialog extends Dialog {
    public static boolean saveInstanceShowing;
    private final CacheManager config;
    private OnNativeAdCardListener listener;

    public NativeAdDialog(Context context, CacheManager config) {
        super(context);
        this.config = config;
    }

    public void setListener(OnNativeAdCardListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        CachedMedia first = config.items.get(0);
        TextView text = new TextView(getContext());
        text.setText(first.name);
        setContentView(text);
        setOnDismissListener(d -> {
            saveInstanceShowing = false;
            if (listener != null) listener.onClose();
        });
        super.show();
        saveInstanceShowing = true;
        if (listener != null) {
            listener.onShow();
            listener.onAdSelect(first);
        }
    }
}
