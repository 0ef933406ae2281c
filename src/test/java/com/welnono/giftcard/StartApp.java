/*
 * Launches MainActivity from the launcher intent against the stub server and prints its tab labels
 * and the texts shown in the tab content. texts walks the view tree depth first, collecting the
 * non-empty text of each shown TextView. It does not descend into a TabWidget, so tab labels are
 * gathered separately, one indicator at a time.
 */
package com.welnono.giftcard;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a phone does, with the stub server running, and prints its main screen. Not
 * part of the test run: mvn -q test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void texts(View view, List<String> out) {
        // isShown leaves out views inside hidden containers, so only the current tab's texts are
        // printed.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // TabWidget children are skipped so tab labels do not mix into the content list.
        if (view instanceof ViewGroup && !(view instanceof TabWidget)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() {
        Support.startStub();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup()) {
            // awaitHttp lets any start-up request finish and its result reach the views before
            // they are read.
            Support.awaitHttp();
            TabHost host = controller.get().findViewById(android.R.id.tabhost);
            List<String> tabs = new ArrayList<>();
            for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
                texts(host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_indicator), tabs);
            }
            List<String> shown = new ArrayList<>();
            texts(controller.get().findViewById(R.id.realtabcontent), shown);
            System.out.println("[app] " + controller.get().getClass().getSimpleName() + " started");
            System.out.println("[app] tabs: " + String.join(" | ", tabs));
            System.out.println("[app] showing tab " + host.getCurrentTabTag() + ": " + String.join(" / ", shown));
        }
    }
}
