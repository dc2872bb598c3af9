/*
 * A check-list row that inflates its own layout, keeping a title, an event name and a state icon.
 * Callers fill it through setters only; no XML attributes are read.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class CheckListLayout extends LinearLayoutCompat {
    private final TextView titleView;
    private final TextView eventNameView;
    private final ImageView stateIconView;

    public CheckListLayout(@NonNull Context context) {
        this(context, null);
    }

    public CheckListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckListLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_check_list_item_layout, this);
        titleView = findViewById(R.id.tvTitle);
        eventNameView = findViewById(R.id.tvEventName);
        stateIconView = findViewById(R.id.ivState);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setEventName(String eventName) {
        eventNameView.setText(eventName);
    }

    /**
     * 0 shows the empty indicator and 1 the success indicator. Any other value, such as 2 or -1,
     * shows the fail indicator. The drawable is set as the icon's background, not its image
     * source.
     */
    public void setState(int state) {
        if (state == 0) {
            stateIconView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_empty);
        } else if (state == 1) {
            stateIconView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_success);
        } else {
            stateIconView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_fail);
        }
    }
}
