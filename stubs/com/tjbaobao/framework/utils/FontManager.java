// Replacement for the tjbaobao framework (not served), written from the project's calls: sets a
// typeface on a text view, or on every text view of a view tree or an activity. A null typeface
// changes nothing.
package com.tjbaobao.framework.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {

    public static void changeFonts(Activity activity, Typeface typeface) {
        changeFonts((ViewGroup) activity.findViewById(android.R.id.content), typeface);
    }

    public static void changeFonts(ViewGroup root, Typeface typeface) {
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                changeFonts((ViewGroup) child, typeface);
            } else {
                changeFont(child, typeface);
            }
        }
    }

    public static void changeFont(View view, Typeface typeface) {
        if (view instanceof TextView && typeface != null) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
