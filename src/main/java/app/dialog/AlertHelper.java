/*
 * Keeps one shared tip dialog, built from the dialog_app_tip layout with a message and an optional
 * cancel label. A showing flag keeps it from being shown twice at once, and the flag is cleared
 * when the dialog is dismissed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

/**
 * 提示表单
 */
public class AlertHelper extends BaseDialog {
    private static AlertHelper instance;
    private static boolean showing = false;

    public AlertHelper(Context context, String txt, String cancel) {
        super(context, R.layout.dialog_app_tip);
        TextView content = contentView.findViewById(R.id.tv_tip);
        content.setText(txt);
        TextView cancelTv = contentView.findViewById(R.id.tv_cancel);
        if (cancel != null) {
            cancelTv.setText(cancel);
        }
    }

    /**
     * Only the first call after reset builds the dialog. Later calls return the existing instance,
     * and their context and txt are not applied.
     */
    public static AlertHelper obtain(Context context, String txt){
        if(instance == null){
            instance = new AlertHelper(context, txt, null);
            // This replaces the dismiss listener installed by BaseDialog's constructor, so
            // onDismissed is not called for this instance. It clears showing so the next show goes
            // through.
            instance.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showing = false;
                }
            });
        }
        return instance;
    }

    public static AlertHelper obtainWithCancel(Context context, String txt, String cancel){
        if(instance == null){
            instance = new AlertHelper(context, txt, cancel);
            instance.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showing = false;
                }
            });
        }
        return instance;
    }

    /**
     * Call this before obtain or obtainWithCancel to get a dialog built with new text or a new
     * context.
     */
    public static void reset(){
        instance = null;
        showing = false;
    }

    @Override
    public void show() {
        // While showing is true, repeated show calls are ignored, so the enter animation does not
        // restart on a visible dialog.
        if(!showing){
            showing = true;
            super.show();
        }
    }
}
