/*
 * Builds the console screen entirely in code, as a vertical LinearLayout inside a ScrollView, and
 * fills it in onCreate from what IxtafenConsole returns at that moment. Rows are never refreshed,
 * and statuses are read only once, so new values appear only when the activity is opened or
 * recreated. Recreation also runs the launcher callbacks again, because they are called from
 * onCreate.
 */
package com.ixtafen.lib.console.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.PluginInfo;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.console.info.SwitchInfo;
import com.ixtafen.lib.ui.console.layout.CheckListLayout;
import com.ixtafen.lib.ui.console.layout.PluginLayout;
import com.ixtafen.lib.ui.console.layout.StateItemLayout;
import com.ixtafen.lib.ui.console.layout.SwitchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug console screen, opened by IxtafenSdk.showAdminActivity and by IxtafenConsole's ew://
 * link. It first runs the registered launcher callbacks, then lists what was registered with
 * IxtafenConsole, one row each: the system and custom services with their status (a tap shows the
 * tip), the plugins, the switches and the rows of each check list.
 */
public class IxtafenSdkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);

        // Launcher callbacks get this activity and run before any row is added, in the order
        // IxtafenConsole returns them.
        for (LauncherCallback callback : IxtafenConsole.getAllLauncherCallback()) {
            callback.onCreate(this);
        }
        // System services come first, then custom ones; each adds one row built from a single
        // onGetStatus call.
        List<ServiceImp> services = new ArrayList<>(IxtafenConsole.getAllSystemService().values());
        services.addAll(IxtafenConsole.getAllCustomService());
        for (ServiceImp service : services) {
            content.addView(createServiceRow(service.onGetStatus()));
        }
        // Each plugin row gets its name, icon and activity class; what a tap does is up to
        // PluginLayout.
        for (PluginInfo info : IxtafenConsole.getAllPlugin().values()) {
            PluginLayout row = new PluginLayout(this);
            row.setName(info.name);
            row.setIcon(info.iconId);
            row.setClass(info.activityClass);
            content.addView(row);
        }
        for (SwitchInfo info : IxtafenConsole.getAllSwitch()) {
            SwitchLayout row = new SwitchLayout(this);
            row.setName(info.name);
            row.setSwitchCallback(info.callback);
            content.addView(row);
        }
        // Each check list adds one row per status it returns, so an empty list adds no rows.
        for (CheckImp check : IxtafenConsole.getAllCheckList()) {
            for (CheckStatus status : check.onGetStatus()) {
                CheckListLayout row = new CheckListLayout(this);
                row.setTitle(status.getName());
                row.setEventName(status.getTag());
                row.setState(status.getState());
                content.addView(row);
            }
        }
    }

    private StateItemLayout createServiceRow(ServiceStatus status) {
        StateItemLayout row = new StateItemLayout(this);
        row.setTitle(status.getName());
        row.setContent(status.getContent());
        row.setState(status.getState());
        row.setMsg(status.getTip());
        // A tap shows the status tip as a short toast, and does nothing when the tip is null.
        row.setOnClickListener(view -> {
            if (row.getMsg() != null) {
                Toast.makeText(this, row.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
        return row;
    }
}
