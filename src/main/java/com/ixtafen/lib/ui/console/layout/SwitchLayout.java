/*
 * A labelled switch row whose checked state is read from and written back to a SwitchCallback. The
 * label comes from android:text or setName. The switch only reports changes once setSwitchCallback
 * has been called.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.ui.console.R;

public class SwitchLayout extends LinearLayoutCompat {
    private final TextView nameView;
    private final SwitchCompat switchView;

    public SwitchLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_switch_layout, this);
        nameView = findViewById(R.id.tvName);
        switchView = findViewById(R.id.switchCompat);
        if (attrs != null) {
            nameView.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * The listener is cleared before the initial setChecked, so loading the stored value does not
     * call onChange back. Calling this again replaces the previous callback. The callback must not
     * be null because onGet is invoked at once.
     */
    public void setSwitchCallback(SwitchCallback callback) {
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(callback.onGet());
        switchView.setOnCheckedChangeListener((v, isChecked) -> notifyChange(callback, v, isChecked));
    }

    /**
     * The button argument is ignored. Only the new checked value is passed on.
     */
    private static void notifyChange(SwitchCallback callback, CompoundButton buttonView, boolean isChecked) {
        callback.onChange(isChecked);
    }
}
