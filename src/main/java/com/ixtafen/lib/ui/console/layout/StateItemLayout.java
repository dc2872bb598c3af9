/*
 * A status row with a title, a content text and a state icon, which also keeps a message for
 * MessageProvider. The title can come from android:text in XML at construction time or later from
 * setTitle. The message is stored only and does not change anything on screen.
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

import state.MessageProvider;

public class StateItemLayout extends LinearLayoutCompat implements MessageProvider {
    private final TextView titleView;
    private final TextView keyView;
    private final ImageView stateIconView;
    private String msg;

    public StateItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_layout_state_item_layout, this);
        titleView = findViewById(R.id.tvTitle);
        keyView = findViewById(R.id.tvKey);
        stateIconView = findViewById(R.id.ivState);
        // Only the android:text attribute is read into the title. Inflating the view in code
        // passes null attrs, so the title starts from the layout's own value.
        if (attrs != null) {
            titleView.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String key) {
        keyView.setText(key);
    }

    /**
     * Only stored for getMsg and never shown by this view.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    /**
     * Sets the icon's image source. 1 gives success, 0 gives empty, 2 gives fail and 4 gives warn.
     * Any other value, such as 3, leaves the current icon unchanged.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_success);
                break;
            case 0:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_empty);
                break;
            case 2:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_fail);
                break;
            case 4:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_warn);
                break;
            default:
                break;
        }
    }
}
