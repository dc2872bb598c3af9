/*
 * Provides a confirmation dialog on a fixed yes/no layout. The four-argument constructor fills its
 * message, confirm and cancel texts from the given strings.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

public class YesNoDialog extends BaseDialog {
    private TextView messageText;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * This constructor leaves the three text fields unset, so the texts come from the layout
     * itself.
     */
    public YesNoDialog(@NonNull Context context) {
        super(context, R.layout.dialog_yes_no_layout);

    }

    public YesNoDialog(@NonNull Context context, String message, String ok, String cancel) {
        super(context, R.layout.dialog_yes_no_layout);
        messageText = contentView.findViewById(R.id.tv_tip);
        okButton = contentView.findViewById(R.id.tv_ok);
        cancelButton = contentView.findViewById(R.id.tv_cancel);
        messageText.setText(message);
        okButton.setText(ok);
        cancelButton.setText(cancel);
    }
}
