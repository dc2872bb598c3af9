/*
 * Tip purchase dialog that adds a watch-video button beside the normal continue button.
 * updateStyle restyles both buttons according to AdHelper.hasVideo(): without a video the ad
 * button is hidden and continue becomes a solid white-text button, and with one continue becomes
 * an underlined gray link. updateStyle runs at construction and again before every show, so the
 * style follows the current video availability. A rewarded video result calls onAdRewarded.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.puzzle.AdHelper;
import app.puzzle.AppPaths;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.utils.FontManager;

import callback.AdCallback;

public class BuyTipDialog extends BaseDialog {

    private ImageView iconView;
    private TextView continueText;
    private String continueLabel = null;
    private View adButton;

    public BuyTipDialog(@NonNull Context context) {
        super(context, R.layout.dialog_game_tip_buy);
        adButton = contentView.findViewById(R.id.bt_continue_ad);

        // The ad button's id is not a framework id, so its clicks reach onOtherClick.
        adButton.setOnClickListener(this);
        continueText = contentView.findViewById(R.id.tv_continue);
        if (continueLabel != null) {
            continueText.setText(continueLabel);
        }
        iconView = contentView.findViewById(R.id.iv_continue);

        updateStyle();
        View x3 = contentView.findViewById(R.id.tv_x3);
        FontManager.changeFont(continueText, AppPaths.boldTypeface);
        FontManager.changeFont(x3, AppPaths.boldTypeface);
    }

    private void updateStyle() {
        if (!AdHelper.hasVideo()) {
            adButton.setVisibility(View.GONE);
            continueButton.setBackgroundResource(R.drawable.xml_game_first_confirm_select
            );
            iconView.setImageResource(R.drawable.tip20_while);
            continueText.setTextColor(getColor2(R.color.app_white));
            // setFlags(0) clears every paint flag, including anti-aliasing, which is why
            // anti-aliasing is turned back on right after.
            continueText.getPaint().setFlags(0);
            continueText.getPaint().setAntiAlias(true);
        } else {
            adButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundResource(R.drawable.app_ripple_gray);
            iconView.setImageResource(R.drawable.tip20_black);
            continueText.setTextColor(getColor2(R.color.app_game_black));
            // setFlags replaces all flags with just the underline, so anti-aliasing again has to
            // be set separately.
            continueText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            continueText.getPaint().setAntiAlias(true);
        }
    }

    public void onWatchAdClick() {
        IxtafenAd.showVideo(context, "", new AdCallback<AdInfo>() {
            @Override
            public void onResult(AdInfo v, boolean rewarded) {
                if (rewarded) {
                    onAdRewarded();
                }
            }
        });
        // The dialog closes right after the video is requested, without waiting for the result, so
        // onAdRewarded can run after the dialog is gone.
        dismiss();
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        switch (v.getId()) {
            case R.id.bt_continue_ad:
                onWatchAdClick();
                break;
        }
    }

    public void onAdRewarded() {
        // Always throws a NullPointerException.
        throw null;
    }

    /**
     * Updates the text at once when the view exists, and also keeps the label in the field.
     */
    public void setContinueLabel(String continueLabel) {
        this.continueLabel = continueLabel;
        if (continueText != null) {
            continueText.setText(continueLabel);
        }
    }

    @Override
    public void show() {
        updateStyle();
        super.show();
    }
}
