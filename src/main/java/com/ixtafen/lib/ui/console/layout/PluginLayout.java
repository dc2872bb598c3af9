/*
 * A clickable plugin row with an icon and a name that starts an activity of a class chosen at
 * runtime. The row registers its own click listener, which builds an explicit Intent from the
 * stored class. setClass therefore has to be called before the user taps the row.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;
import com.safedk.android.utils.Logger;

public class PluginLayout extends LinearLayoutCompat {
    private final TextView nameView;
    private final ImageView iconView;

    /**
     * Stays null until setClass is called, and is read only when the row is clicked.
     */
    private Class<?> targetClass;

    public PluginLayout(@NonNull Context context) {
        this(context, null);
    }

    public PluginLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_plugin_layout, this);

        nameView = findViewById(R.id.tvName);
        iconView = findViewById(R.id.ivIcon);
        // The constructor's context is captured, so the activity is started from the context the
        // view was built with.
        setOnClickListener(view -> launchTarget(context, view));
    }

    private void launchTarget(Context context, View view) {
        Intent intent = new Intent(context, targetClass);
        startActivitySafely(context, intent);
    }

    /**
     * Writes a fixed debug log line before every launch. A null Intent returns without starting
     * anything, but launchTarget always passes a new Intent.
     */
    public static void startActivitySafely(Context paramContext, Intent paramIntent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (paramIntent == null) {
            return;
        }
        paramContext.startActivity(paramIntent);
    }

    public void setClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public void setIcon(@DrawableRes int icon) {
        // A 0 resource id means "no icon", so the icon inflated from the layout is kept.
        if(icon == 0) return;
        iconView.setImageResource(icon);
    }

    public void setName(String name) {
        nameView.setText(name);
    }
}
