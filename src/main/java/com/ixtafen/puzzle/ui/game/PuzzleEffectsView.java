/*
 * A view that only passes the three standard view constructors on to BaseUI and adds no drawing or
 * state of its own.
 */
package com.ixtafen.puzzle.ui.game;

import android.content.Context;
import android.util.AttributeSet;

import com.tjbaobao.framework.ui.base.BaseUI;

/**
 * 拼图特效
 */
public class PuzzleEffectsView extends BaseUI {
    public PuzzleEffectsView(Context context) {
        super(context);
    }

    public PuzzleEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleEffectsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
