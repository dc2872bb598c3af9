/*
 * Coin reward popup that plays the Lottie asset anim/sendcoins.json at double speed and shows the
 * coin count. When the animation ends, the dialog closes itself through BaseDialog's animated
 * dismiss. Playback starts in the constructor, before show is called.
 */
package app.dialog;

import android.animation.Animator;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;

public class ResultDialog extends BaseDialog {
    private LottieAnimationView animationView;

    public ResultDialog(@NonNull final Context context, int coin) {
        super(context,R.layout.dialog_get_coin_layout);
        animationView = contentView.findViewById(R.id.lottieAnimationView);
        animationView.setAnimation("anim/sendcoins.json");
        animationView.setSpeed(2);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Starts the exit animation; the real dismissal follows through message 1001.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animationView.playAnimation();
        TextView coinText = contentView.findViewById(R.id.tv_coin);
        coinText.setText(coin + "");
    }
}
