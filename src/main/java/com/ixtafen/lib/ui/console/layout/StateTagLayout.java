/*
 * A single status tag whose background colour reflects a state code and whose text comes from
 * android:text or setText. It also keeps a message string for MessageProvider. Its state codes
 * differ from the row variant: "empty" here is 3, not 0.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

import state.MessageProvider;

public class StateTagLayout extends LinearLayoutCompat implements MessageProvider {
    private final TextView tagView;
    private String msg;

    public StateTagLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateTagLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTagLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_layout_state_tag_layout, this);
        tagView = findViewById(R.id.tvTag);
        // Only android:text is read. In code-built instances attrs is null, so the tag keeps the
        // layout's text.
        if (attrs != null) {
            tagView.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
    }

    public void setText(String text) {
        tagView.setText(text);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    /**
     * 1 gives success, 3 gives empty, 2 gives fail and 4 gives warn, each as the tag text's
     * background. 0 and any other value leave the current background unchanged.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_success);
                break;
            case 3:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_empty);
                break;
            case 2:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_fail);
                break;
            case 4:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_warn);
                break;
            default:
                break;
        }
    }
}
