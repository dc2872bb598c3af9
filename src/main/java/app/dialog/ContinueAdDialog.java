package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

/**
 * Dialog with a continue button and a subscribe button; the path passed to showFor is handed to onContinue when
 * that button is tapped.
 */
public class ContinueAdDialog extends BaseDialog {


    private String imagePath = null;

    public ContinueAdDialog(@NonNull Context context) {
        super(context, R.layout.dialog_index_set_image_subs_buy_layout);
        contentView.findViewById(R.id.bt_continue_ad).setOnClickListener(this);
        contentView.findViewById(R.id.bt_subscribe).setOnClickListener(this);
    }

    public void showFor(String imagePath) {
        this.imagePath = imagePath;
        this.show();
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        int id = v.getId();
        if (id == R.id.bt_continue_ad) {
            onContinue(imagePath);
        } else if (id == R.id.bt_subscribe) {
            onSubscribeClick();
        }
    }

    /**
     * Override point for subclasses; the default only dismisses, so overrides that still want the
     * dialog closed must call super.
     */
    public void onContinue(String imagePath) {
        this.dismiss();
    }

    public void onSubscribeClick() {
        this.dismiss();
    }
}
