/*
 * Rebuilds a row of equal-width options from a list of sizes and keeps one marked selected. A tap
 * both marks an option and reports its index, while setData only marks the given index without
 * notifying the listener.
 */
package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inapp.jigsaw.puzzles.jigsaw1000.R;

import java.util.ArrayList;

import data.ChooseItem;

/**
 * A row of puzzle size options, each labelled with its piece count; tapping one selects it and
 * tells the listener its index.
 */
public class GameMainChooseView extends LinearLayout {
    private OnChooseListener listener;

    public GameMainChooseView(Context context) {
        this(context, null);
    }

    public GameMainChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<ChooseItem> items, int selectedIndex) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ChooseItem item = items.get(i);
            TextView option = new TextView(getContext());
            // The label is the piece count, rows times columns: a 10 × 12 option reads 120.
            option.setText(String.valueOf(item.getRow() * item.getCol()));
            option.setGravity(Gravity.CENTER);
            option.setTextColor(getResources().getColorStateList(R.color.game_choose_text));
            option.setBackgroundResource(R.drawable.game_choose_item_bg);
            // The loop index is copied to a final local so each click handler keeps its own
            // position.
            final int index = i;
            option.setOnClickListener(v -> select(index));
            // Width 0 with weight 1 splits the row equally among the options.
            addView(option, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        markSelected(selectedIndex);
    }

    private void select(int index) {
        markSelected(index);
        if (listener != null) {
            listener.onItemChosen(index);
        }
    }

    private void markSelected(int index) {
        // An index outside 0 to the option count minus one leaves every option unselected.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
        }
    }

    public interface OnChooseListener {
        void onItemChosen(int index);
    }
}
