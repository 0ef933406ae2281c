package com.welnono.giftcard.manager;

import android.app.Activity;

/**
 * Tints the status bar behind a translucent window. The systembartint library does the work.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
