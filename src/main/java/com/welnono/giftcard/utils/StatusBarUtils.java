package com.welnono.giftcard.utils;

import android.app.Activity;
import android.util.TypedValue;

public class StatusBarUtils {

    /**
     * The action bar height of the activity's theme in px, 0 when the theme gives none.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
