package com.ixtafen.puzzle.activity.main;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;
import com.ixtafen.puzzle.activity.PrivacyPolicyActivity;
import com.ixtafen.puzzle.activity.TermActivity;
import com.ixtafen.puzzle.activity.base.AppActivity;

import app.works.WorkListFragment;

/**
 * Home: the puzzles in progress and the finished ones, one tab each, and a left menu with the
 * policy pages. Only the shown list is attached, since the lists share one image downloader and
 * its listener. Game screens set needRefresh when they close, so the shown list is reloaded.
 */
public class IndexSetActivity extends AppActivity {
    public static boolean needRefresh = false;

    private WorkListFragment continueFragment;
    private WorkListFragment finishedFragment;
    private WorkListFragment shownFragment;
    private View leftMenu;

    @Override
    protected void initData() {
        continueFragment = newWorkList("continue");
        finishedFragment = newWorkList("finished");
    }

    private static WorkListFragment newWorkList(String type) {
        WorkListFragment fragment = new WorkListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.index_set_activity_layout);
        leftMenu = findViewById(R.id.ll_left_menu);
        findViewById(R.id.tv_left_menu).setOnClickListener(this);
        findViewById(R.id.tv_tab_continue).setOnClickListener(this);
        findViewById(R.id.tv_tab_finished).setOnClickListener(this);
        findViewById(R.id.tv_policy).setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_works, continueFragment)
                .add(R.id.fl_works, finishedFragment)
                .detach(finishedFragment)
                .commitNow();
        shownFragment = continueFragment;
        findViewById(R.id.tv_tab_continue).setSelected(true);
    }

    @Override
    protected void afterInit() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            getSupportFragmentManager().beginTransaction().detach(shownFragment).attach(shownFragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_left_menu) {
            leftMenu.setVisibility(leftMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_tab_continue) {
            showTab(continueFragment, finishedFragment);
        } else if (id == R.id.tv_tab_finished) {
            showTab(finishedFragment, continueFragment);
        } else if (id == R.id.tv_policy) {
            leftMenu.setVisibility(View.GONE);
            startActivity(PrivacyPolicyActivity.class);
        } else if (id == R.id.tv_terms) {
            leftMenu.setVisibility(View.GONE);
            startActivity(TermActivity.class);
        }
    }

    private void showTab(Fragment shown, Fragment hidden) {
        shownFragment = (WorkListFragment) shown;
        getSupportFragmentManager().beginTransaction().detach(hidden).attach(shown).commitNow();
        findViewById(R.id.tv_tab_continue).setSelected(shown == continueFragment);
        findViewById(R.id.tv_tab_finished).setSelected(shown == finishedFragment);
    }
}
