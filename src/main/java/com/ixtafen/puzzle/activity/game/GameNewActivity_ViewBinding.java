/*
 * Binds the views and click handlers of GameNewActivity from a root view, through ButterKnife's
 * Unbinder interface. The constructor looks up each id in source and casts the view into the
 * matching target field. For clickable views it also keeps the view in a private field and
 * installs a ClickListener that forwards to a target method. unbind clears the fields and then the
 * listeners, and it can succeed only once per constructed binding.
 */
package com.ixtafen.puzzle.activity.game;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.ixtafen.puzzle.ui.game.FinishView;
import com.ixtafen.puzzle.ui.game.ImageTipView;
import com.ixtafen.puzzle.ui.game.NoviceTutorialView;
import com.ixtafen.puzzle.ui.game.PuzzleSubNewView;
import com.ixtafen.puzzle.ui.game.PuzzleViewNew;
import com.inapp.jigsaw.puzzles.jigsaw1000.R;

import binding.ClickListener;
import binding.ViewFinder;

public class GameNewActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind, which uses it to detect a second call.
     */
    private GameNewActivity target;

    /**
     * Clickable views are kept here so unbind can detach their listeners after the target fields
     * are cleared.
     */
    private View randomView;
    private View tipView;
    private View edgeView;
    private View shockView;
    private View saveView;
    private View adCoinView;
    private View recoveryView;
    private View backView;

    @UiThread
    public GameNewActivity_ViewBinding(GameNewActivity target, View source) {
        this.target = target;

        View view;
        // Each clickable view follows the same steps: find by id, cast into the target field, keep
        // a reference, then forward clicks to the target.
        view = ViewFinder.findView(source, R.id.itv_random, "field 'itv_random' and method 'onTopToolsClick'");
        target.itv_random = ViewFinder.castView(view, R.id.itv_random, "field 'itv_random'", ImageTipView.class);
        randomView = view;
        // Five tool views (random, tip, edge, shock, save) all forward to onTopToolsClick with the
        // clicked view, so the target tells them apart by that view.
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onTopToolsClick(v);
            }
        });
        view = ViewFinder.findView(source, R.id.iv_tip, "field 'itv_tip' and method 'onTopToolsClick'");
        target.itv_tip = ViewFinder.castView(view, R.id.iv_tip, "field 'itv_tip'", ImageTipView.class);
        tipView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onTopToolsClick(v);
            }
        });
        view = ViewFinder.findView(source, R.id.iv_edge, "field 'itv_edge' and method 'onTopToolsClick'");
        target.itv_edge = ViewFinder.castView(view, R.id.iv_edge, "field 'itv_edge'", ImageTipView.class);
        edgeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onTopToolsClick(v);
            }
        });
        view = ViewFinder.findView(source, R.id.iv_shock, "field 'itv_shock' and method 'onTopToolsClick'");
        target.itv_shock = ViewFinder.castView(view, R.id.iv_shock, "field 'itv_shock'", ImageTipView.class);
        shockView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onTopToolsClick(v);
            }
        });
        view = ViewFinder.findView(source, R.id.iv_save, "field 'itv_save' and method 'onTopToolsClick'");
        target.itv_save = ViewFinder.castView(view, R.id.iv_save, "field 'itv_save'", ImageTipView.class);
        saveView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onTopToolsClick(v);
            }
        });
        // ll_title_bar is bound without a listener.
        target.ll_title_bar = ViewFinder.findView(source, R.id.ll_title_bar, "field 'll_title_bar'");
        // ll_ad_coin is stored as a plain View, and its clicks go to onADClick without the view
        // argument.
        view = ViewFinder.findView(source, R.id.ll_ad_coin, "field 'll_ad_coin' and method 'onADClick'");
        target.ll_ad_coin = view;
        adCoinView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onADClick();
            }
        });
        // ll_ads gets only a field binding, with no listener; so do finishView, noviceView,
        // puzzleView and puzzleSubNewView below.
        target.ll_ads = ViewFinder.findViewAsType(source, R.id.ll_ads, "field 'll_ads'", LinearLayout.class);
        view = ViewFinder.findView(source, R.id.iv_recovery, "field 'iv_recovery' and method 'onRecoveryClick'");
        target.iv_recovery = ViewFinder.castView(view, R.id.iv_recovery, "field 'iv_recovery'", ImageView.class);
        recoveryView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecoveryClick();
            }
        });
        target.finishView = ViewFinder.findViewAsType(source, R.id.finishView, "field 'finishView'", FinishView.class);
        target.noviceView = ViewFinder.findViewAsType(source, R.id.noviceView, "field 'noviceView'", NoviceTutorialView.class);
        target.puzzleView = ViewFinder.findViewAsType(source, R.id.puzzleView, "field 'puzzleView'", PuzzleViewNew.class);
        target.puzzleSubNewView = ViewFinder.findViewAsType(source, R.id.puzzleSubNewView, "field 'puzzleSubNewView'", PuzzleSubNewView.class);
        // iv_back has no target field; only its listener is kept, through backView.
        view = ViewFinder.findView(source, R.id.iv_back, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        GameNewActivity target = this.target;
        // A second unbind throws instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so the binding counts as used before any field is touched.
        this.target = null;
        target.itv_random = null;
        target.itv_tip = null;
        target.itv_edge = null;
        target.itv_shock = null;
        target.itv_save = null;
        target.ll_title_bar = null;
        target.ll_ad_coin = null;
        target.ll_ads = null;
        target.iv_recovery = null;
        target.finishView = null;
        target.noviceView = null;
        target.puzzleView = null;
        target.puzzleSubNewView = null;
        // Listeners are removed so the views no longer hold the activity through the anonymous
        // ClickListener classes, which capture target.
        randomView.setOnClickListener(null);
        randomView = null;
        tipView.setOnClickListener(null);
        tipView = null;
        edgeView.setOnClickListener(null);
        edgeView = null;
        shockView.setOnClickListener(null);
        shockView = null;
        saveView.setOnClickListener(null);
        saveView = null;
        adCoinView.setOnClickListener(null);
        adCoinView = null;
        recoveryView.setOnClickListener(null);
        recoveryView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
