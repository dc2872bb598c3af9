/*
 * Base full-screen immersive dialog: it inflates a layout, finds the optional standard views
 * (window panel, backdrop, cancel and continue buttons), and sends their clicks to overridable
 * hooks. show plays the enter animations before the real show. dismiss first plays the exit
 * animations; when they end it posts message 1001, and onHandleMessage then performs the real
 * Dialog.dismiss. Subclasses customise behaviour through onContentCreated, the click hooks,
 * onDismissed and onHandleMessage.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.puzzle.AppPaths;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.tjbaobao.framework.imp.HandlerToolsImp;
import com.tjbaobao.framework.utils.BaseHandler;
import com.tjbaobao.framework.utils.FontManager;
import com.tjbaobao.framework.utils.Tools;

public class BaseDialog extends Dialog implements View.OnClickListener,HandlerToolsImp {
    /**
     * Every view except contentView comes from a framework id and is null when the layout lacks
     * it, so each use is null-checked.
     */
    protected View contentView, windowView,indexView,cancelButton,continueButton;
    protected Context context;
    private int layoutRes;
    /**
     * Messages posted through this handler come back in onHandleMessage, which is also how the
     * animated dismiss finishes.
     */
    private BaseHandler handler = new BaseHandler(new HandlerCallback());
    protected boolean enterAnimEnabled = true;

    private int exitAnim = R.anim.app_windows_anim_exit;
    private int enterAnim = R.anim.app_windows_anim_enter;
    private int contentEnterAnim = R.anim.app_windows_content_anim_enter;
    private int contentExitAnim = R.anim.fw_windows_content_anim_exit;

    private int width, height;
    private boolean closeEnabled = true;
    /**
     * Set by dismiss so repeated calls during the exit animation do nothing. show clears it so the
     * dialog can be dismissed again after it is reshown.
     */
    boolean dismissing = false;
    private TextView titleView;

    public BaseDialog(@NonNull Context context, int layoutRes) {
        // Without an explicit size, show stretches the window to fill the parent in both
        // directions.
        this(context, layoutRes, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
    }

    public BaseDialog(@NonNull Context context, int layoutRes, int w, int h) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.layoutRes = layoutRes;
        this.width = w;
        this.height = h;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                //全屏
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                //隐藏导航栏
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        contentView = LayoutInflater.from(context).inflate(this.layoutRes, null);
        setContentView(contentView);
        // Runs only after the real dismissal, which happens on message 1001 after the exit
        // animation. A subclass that calls setOnDismissListener replaces this, and onDismissed is
        // then no longer called.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
        // initViews runs inside this constructor, so a subclass override of onContentCreated runs
        // before the subclass constructor body and its field initializers. Fields it assigns must
        // not have initializers, or those initializers would overwrite them.
        initViews(contentView);
    }

    /**
     * UI初始化
     *
     * @param view
     */
    private void initViews(View view) {
        // Fonts are swapped for the whole inflated tree before any view is looked up.
        FontManager.changeFonts((ViewGroup) view, AppPaths.regularTypeface);
        windowView = view.findViewById(com.tjbaobao.framework.R.id.ll_windows_index);
        indexView = view.findViewById(com.tjbaobao.framework.R.id.ll_index);
        cancelButton = view.findViewById(com.tjbaobao.framework.R.id.bt_cancel);
        continueButton = view.findViewById(com.tjbaobao.framework.R.id.bt_continue);
        titleView = view.findViewById(R.id.tv_help_title);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }
        // Making the panel clickable consumes taps on it; onClick ignores them, so they don't act
        // as a close tap.
        if (windowView != null) {
            windowView.setOnClickListener(this);
            windowView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.app_circular_smaill));
        }
        if (indexView != null) {
            indexView.setOnClickListener(this);
        }
        onContentCreated(view);
    }


    @Override
    public void dismiss() {
        if(!dismissing) {
            dismissing = true;
            // Both exit animations are loaded fresh on each dismiss; the content animation keeps
            // its final frame through setFillAfter.
            Animation animationOut = AnimationUtils.loadAnimation(context, contentExitAnim);
            if (windowView != null) {
                windowView.setAnimation(animationOut);
                windowView.startAnimation(animationOut);
            }
            Animation dialogOut = AnimationUtils.loadAnimation(context, exitAnim);
            dialogOut.setFillAfter(true);
            contentView.setAnimation(dialogOut);
            contentView.startAnimation(dialogOut);
            dialogOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The real dismissal is queued as message 1001 rather than called here, and
                    // the content is hidden right away. Because of this, the last animation frame
                    // does not flash before the window closes.
                    BaseDialog.this.sendDataMessage(1001, null);
                    contentView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * The bundle may be null, in which case the message carries no data.
     */
    public void sendDataMessage(final int what, final Bundle bundle) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public void setTitle(String title){
        if(titleView != null){
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // When Tools.cantOnclik() returns true, the click is dropped and no hook runs.
        if (Tools.cantOnclik()) return;
        switch (v.getId()) {
            case com.tjbaobao.framework.R.id.ll_windows_index:
                break;
            case com.tjbaobao.framework.R.id.ll_index:
                // With closeEnabled false, backdrop taps neither call onIndexClick nor dismiss.
                if (closeEnabled) {
                    onIndexClick();
                    dismiss();
                }
                break;
            case com.tjbaobao.framework.R.id.bt_cancel:
                onCancelClick();
                break;
            case com.tjbaobao.framework.R.id.bt_continue:
                onContinueClick();
                break;
            default:
                // Any other view that a subclass registers with this listener lands here, along
                // with its id.
                onOtherClick(v,v.getId());
                break;
        }
    }

    @Override
    public void sendMessage(int what) {
        handler.sendMessage(what);
    }

    @Override
    public void show() {
        // Clearing the flag first lets a dialog that was dismissed and reshown be dismissed again.
        dismissing = false;
        if (windowView != null) {
            Animation animation = AnimationUtils.loadAnimation(context, contentEnterAnim);
            DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);
            animation.setInterpolator(interpolator);
            // The panel enters over 450 ms after a 150 ms delay, while the whole content enters
            // after a 100 ms delay. This makes the panel trail the backdrop.
            animation.setDuration(450);
            animation.setStartOffset(150);
            windowView.setAnimation(animation);
            windowView.startAnimation(animation);
        }
        if (enterAnimEnabled) {
            Animation animation = AnimationUtils.loadAnimation(context, enterAnim);
            animation.setStartOffset(100);
            contentView.setAnimation(animation);
            contentView.startAnimation(animation);
        }
        // Undoes the INVISIBLE state left by the previous exit animation.
        contentView.setVisibility(View.VISIBLE);
        try {
            Window window = getWindow();
            if (window != null) {
                window.setWindowAnimations(-1);
            }
            super.show();
            // The size is applied after super.show. Any exception here is only printed, so a
            // failed show leaves the dialog hidden without notice.
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            if (lp != null) {
                lp.width = width;
                lp.height = height;
            }
            this.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getColor2(int res) {
        return context.getResources().getColor(res);
    }


    protected String getString2(int res) {
        return context.getString(res);
    }


    @Override
    public void sendMessage(int what, Object obj) {
        handler.sendMessage(what, obj);
    }


    @Override
    public void sendMessage(int what, Object obj, int time) {
        handler.sendMessage(what, obj, time);
    }

    /**
     * By default, the cancel, backdrop and continue hooks only start the animated dismiss;
     * subclasses override them to add actions.
     */
    public void onCancelClick() {
        dismiss();
    }

    public void onOtherClick(View view,int viewId) {
    }


    public void onIndexClick() {
        dismiss();
    }


    public void onContinueClick() {
        dismiss();
    }


    public void onDismissed() {
    }


    public void onContentCreated(View view) {
    }


    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    /**
     * Subclasses that override this must call super, or message 1001 is never handled and an
     * animated dismiss leaves the window open.
     */
    @Override
    public void onHandleMessage(Message msg, int what, Object obj) {
        if (what == 1001) {
            super.dismiss();
        }
    }


    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            BaseDialog.this.onHandleMessage(msg, msg.what, msg.obj);
            return false;
        }
    }
    
    
}
