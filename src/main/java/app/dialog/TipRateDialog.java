/*
 * Shows a fixed rate prompt layout and sets its buy text in the app's bold typeface.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.puzzle.AppPaths;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

public class TipRateDialog extends BaseDialog {
    public TipRateDialog(@NonNull Context context) {
        super(context, R.layout.dialog_tip_rate_layout);
        ((TextView)contentView.findViewById(R.id.tv_buy)).setTypeface(AppPaths.boldTypeface);
    }
}
