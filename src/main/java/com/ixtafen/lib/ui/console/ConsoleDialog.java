/*
 * Builds the console dialog's single screen: it inflates the layout, wires the Max and AdMob rows
 * to their helpers and the close icon to dismiss, then hides each row unless its feature is turned
 * on. The Max row's visibility depends on one feature flag. The AdMob row needs both AdMob
 * availability and its own flag, so either check can hide it.
 */
package com.ixtafen.lib.ui.console;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixtafen.lib.ui.console.helper.AdInspectorHelper;
import com.ixtafen.lib.ui.console.helper.MaxItemHelper;

import app.sdk.ActivityProvider;

import features.FeatureFlags;

class ConsoleDialog extends Dialog {

    public ConsoleDialog(@NonNull Context context) {
        super(context, R.style.IxtafenSdk_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent because the dialog itself becomes its container
        // through setContentView.
        @SuppressLint("InflateParams")
        View rootView = inflater.inflate(R.layout.ixtafen_console_dialog_layout, null);
        setContentView(rootView);

        // Listeners are attached before the visibility checks, so they stay in place on a row that
        // is then hidden. A GONE row cannot be tapped, though.
        View itemMax = findViewById(R.id.itemMax);
        itemMax.setOnClickListener(view -> onItemMaxClick(context, view));
        View itemAdmob = findViewById(R.id.itemAdmob);
        itemAdmob.setOnClickListener(view -> onItemAdmobClick(context, view));

        if (FeatureFlags.isMaxEnabled()) {
            itemMax.setVisibility(View.VISIBLE);
        } else {
            itemMax.setVisibility(View.GONE);
        }
        // Both conditions must hold. If AdMob is unavailable, the row is hidden even when the flag
        // is on.
        if (ActivityProvider.isAdmobAvailable() && FeatureFlags.isAdmobEnabled()) {
            itemAdmob.setVisibility(View.VISIBLE);
        } else {
            itemAdmob.setVisibility(View.GONE);
        }

        View ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this::onCloseClick);
    }

    private static void onItemMaxClick(Context context, View view) {
        MaxItemHelper.open(context);
    }

    private static void onItemAdmobClick(Context context, View view) {
        AdInspectorHelper.openAdInspector(context);
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
