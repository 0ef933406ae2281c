package com.welnono.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TabWidget;
import android.widget.TextView;


import com.welnono.giftcard.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBuildsThreeTabs() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            TabWidget tabs = controller.get().findViewById(android.R.id.tabs);
            assertEquals(3, tabs.getTabCount());
            assertEquals("礼遇", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tv_indicator)).getText().toString());
            assertFalse(UserManager.getInstance().getLogin());
        }
    }
}
