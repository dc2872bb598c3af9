/*
 * Shows a non-cancelable progress dialog with a bar and a percentage text. Callers pass a fraction
 * to setProgress, and it drives both views on a 0 to 100 scale.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

public class LoadingDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView progressText;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.layout.dialog_export_loading_layout);
        // The user cannot dismiss it by the back key or by touching outside, so the caller must
        // dismiss it when the work ends.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        enterAnimEnabled = false;
        progressBar = contentView.findViewById(com.facebook.R.id.progress_bar);
        progressBar.setMax(100);
        Drawable drawable = context.getResources().getDrawable(R.drawable.xml_loading_progress);
        progressBar.setProgressDrawable(drawable);
        progressText = contentView.findViewById(R.id.tv_progress);
    }

    public void setProgress(float progress) {
        // Values at or above 1 are clamped, so the bar stops at 100. The cast truncates, so 0.456
        // shows 45%.
        if (progress >= 1) {
            progress= 1;
        }
        progressBar.setProgress((int) (progress * 100));
        progressText.setText((int) (progress * 100) + "%");
    }
}
