// Replacement for the tjbaobao framework (not served), written from the project's calls: the
// AndroidX Fragment base of the lists. Once attached it gives context, activity and hostActivity
// (the host), and helpers for colours, strings and starting activities.
package com.tjbaobao.framework.base;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseV4Fragment extends Fragment {
    protected Context context;
    protected FragmentActivity activity;
    protected FragmentActivity hostActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = requireActivity();
        this.hostActivity = activity;
    }

    public int getColorById(int id) {
        return ContextCompat.getColor(context, id);
    }

    public String getStringById(int id) {
        return context.getString(id);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(context, cls));
    }
}
