/*
 * Pause screen that shows elapsed time as hh:mm:ss and completion as a whole percentage, with a
 * bar whose drawable changes at 50 and 100 percent. refresh updates both values and shows the
 * dialog again. The continue view dismisses the dialog, and the home view calls the onHomeClick
 * hook, which is empty here.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.puzzle.AppPaths;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

import java.math.BigDecimal;

public class PausedDialog extends BaseDialog {
    private TextView timeText;
    private TextView progressText;
    private ProgressBar progressBar;
    private View continueView, homeView;

    /**
     * time is in seconds, and p is a fraction, scaled by 100 to get a percentage.
     */
    public PausedDialog(@NonNull Context context, int time, float p) {
        super(context, R.layout.dialog_game_paused_layout);
        setTitle(getString2(R.string.game_paused_title));
        timeText = contentView.findViewById(R.id.tv_time);
        progressText = contentView.findViewById(R.id.tv_progress);
        progressBar = contentView.findViewById(com.facebook.R.id.progress_bar);
        updateProgress(time, p);
        context.getAssets();
        TextView title = contentView.findViewById(R.id.tv_help_title);
        title.setTypeface(AppPaths.boldTypeface);
        this.progressText.setTypeface(AppPaths.boldTypeface);
    }

    private String formatTime(int time) {
        // Worked example: 3725 s gives hour 1, minute (3725 − 3600) / 60 = 2 and second 5, so the
        // result is "01:02:05".
        int hour = time / 60 / 60;
        int minute = (time - hour * 60 * 60) / 60;
        int second = time % 60;
        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    private String padTwoDigits(int a) {
        // Values from 0 to 9 get a leading zero; 10 and above, including hours past 99, are
        // printed as they are.
        if (a < 10) {
            return "0" + a;
        }
        return a + "";
    }

    private void updateProgress(int time, float progress) {
        timeText.setText(formatTime(time));
        // Rounds half up to a whole percent; for example, 0.456 becomes 45.6 and then 46, and
        // 0.125 becomes 12.5 and then 13.
        float p = new BigDecimal(progress * 100).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
        progressText.setText(((int)p) + "%");
        progressBar.setProgress((int)p);
        progressBar.setMax(100);
        // Below 50 uses the 40 drawable, 50 to 99 uses the 60 drawable, and 100 or more uses the
        // 100 drawable.
        if (p < 50) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.xml_progress_40));
        } else if(p >= 50 && p < 100){
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.xml_progress_60));
        } else{
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.xml_progress_100));
        }
    }

    @Override
    public void onContentCreated(View view) {
        // Called from the BaseDialog constructor after setContentView, before this class's
        // constructor body. These fields have no initializers, so the values set here survive.
        continueView = findViewById(R.id.ll_continue);
        homeView = findViewById(R.id.ll_home);
        continueView.setOnClickListener(this);
        homeView.setOnClickListener(this);
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        switch (v.getId()) {
            case R.id.ll_continue:
                dismiss();
                break;
            case R.id.ll_home:
                onHomeClick();
                break;
        }
    }

    /**
     * show replays the enter animations each time this is called.
     */
    public void refresh(int time, float p) {
        updateProgress(time, p);
        show();
    }

    public void onHomeClick(){

    }
}
