/*
 * Robolectric tests of MainActivity's start, tabs, centre button, back key and NFC tag handling,
 * and of EmptyActivity leaving AppManager. launch starts MainActivity from the package's launcher
 * intent, waits out any card-list request and clears toasts, so each test sees only what it
 * triggers. NFC tests build a mock tag with the respflags and dsfid extras and deliver it as
 * ACTION_TECH_DISCOVERED. The tag goes either through newIntent to a running activity or as the
 * starting intent. popupText is shared with GiftAndMineTest.
 */
package com.welnono.giftcard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.base.AppManager;
import com.welnono.giftcard.login.LoginActivity;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.utils.SharedPrefUtil;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welnono.giftcard");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // a logged-in start asks for the card list; its answer is another job's
        Support.awaitHttp();
        // Toasts from start-up are dropped, so a null latest toast later means the step under test
        // showed none.
        ShadowToast.reset();
        return controller;
    }

    static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a popup still showing counts; a dismissed one gives null, which the back test
        // relies on.
        return popup != null && popup.isShowing()
                ? ((TextView) popup.getContentView().findViewById(R.id.popup_info_tv_message)).getText().toString() : null;
    }

    @Test
    public void launcherStartsThreeTabsOnTheGiftTabLoggedOut() {
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            TabWidget tabs = activity.findViewById(android.R.id.tabs);
            assertEquals(3, tabs.getTabCount());
            String[] labels = {"礼遇", "nfc", "我的"};
            for (int i = 0; i < 3; i++) {
                assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_indicator)).getText().toString());
            }
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("礼遇").isVisible());
            // Nothing was stored, so the app starts logged out.
            assertFalse(UserManager.getInstance().getLogin());

            // Clicking the middle tab leaves the gift fragment visible, so the nfc tab does not
            // switch the content.
            tabs.getChildTabViewAt(1).performClick();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("礼遇").isVisible());
        }
    }

    @Test
    public void storedMemberIdMeansLoggedIn() {
        // A stored memberId alone is enough for getLogin to report true after start.
        SharedPrefUtil.put("memberId", "M1");
        try (ActivityController<MainActivity> controller = launch()) {
            assertTrue(UserManager.getInstance().getLogin());
        }
    }

    @Test
    public void centreButtonOpensLoginWhenLoggedOutAndThePopupWhenLoggedIn() {
        try (ActivityController<MainActivity> controller = launch()) {
            controller.get().findViewById(R.id.main_image_center).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
        SharedPrefUtil.put("memberId", "M1");
        try (ActivityController<MainActivity> controller = launch()) {
            controller.get().findViewById(R.id.main_image_center).performClick();
            // Logged in, the centre button shows the hold-the-card popup and starts no activity.
            assertEquals("请将礼品卡贴近手机背面", popupText());
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    @Test
    public void backClosesThePopupThenNeedsTwoPressesToExit() {
        SharedPrefUtil.put("memberId", "M1");
        try (ActivityController<MainActivity> controller = launch()) {
            MainActivity activity = controller.get();
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            activity.findViewById(R.id.main_image_center).performClick();
            // With the popup showing, the first back only dismisses it and shows no toast.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertNull(popupText());
            assertNull(ShadowToast.getTextOfLatestToast());

            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // The next back warns and does not finish.
            assertEquals("再按一次\"退出\"程序", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            // Past 2 s the earlier press no longer counts, so this press does not finish either
            // but starts a new 2 s window for the next one.
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertFalse(activity.isFinishing());

            // The exit path reaches System.exit. A SecurityManager whose checkExit throws turns
            // that into a SecurityException the test can catch. Its checkPermission allows
            // everything, so the manager can be installed and restored.
            SecurityManager system = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
                fail("a second press within 2 s exits");
            } catch (SecurityException exit) {
                assertTrue(activity.isFinishing());
            } finally {
                // Restored in finally so a failed assert does not leave the throwing manager in
                // place for later tests.
                System.setSecurityManager(system);
            }
        }
    }

    @Test
    public void emptyActivityOpensWithItsLayout() throws Exception {
        EmptyActivity activity;
        try (ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class,
                EmptyActivity.createIntent(RuntimeEnvironment.getApplication())).setup()) {
            activity = controller.get();
            assertTrue(activity.findViewById(R.id.activity_empty).isShown());
            // a change handled in place, then an ordinary close, leaves AppManager
            controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
            activity.finish();
        }
        // activityStack is private, so reflection reads it; the activity must be gone once the
        // controller has destroyed it.
        Field stack = AppManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        assertFalse(((List<?>) stack.get(AppManager.getAppManager())).contains(activity));
    }

    private static Intent tagIntent(byte[] id) {
        Bundle extras = new Bundle();
        extras.putByte("respflags", (byte) 0);
        extras.putByte("dsfid", (byte) 0);
        Tag tag = Tag.createMockTag(id, new int[]{5}, new Bundle[]{extras}, 1L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    private static void nfc(boolean enabled) {
        // The NFC system feature is declared first so that a default adapter can be looked up and
        // its enabled state set.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    /**
     * Id bytes in the order Tag.getId returns them. NfcVUtil reverses them, so the detail URL ends
     * in E007060504030201.
     */
    private static final byte[] UID = {1, 2, 3, 4, 5, 6, 7, (byte) 0xE0};

    @Test
    public void tagOpensItsDetailPageInFrontAndAtLaunch() {
        nfc(true);
        try (ActivityController<MainActivity> controller = launch()) {
            // First path: a tag handed to the already running activity through newIntent.
            controller.newIntent(tagIntent(UID));
            Intent detail = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(AllAPI.gift_detail + "E007060504030201", detail.getStringExtra("web_url"));
        }
        // Second path: the tag intent is the one MainActivity starts with.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tagIntent(UID)).setup()) {
            assertEquals(AllAPI.gift_detail + "E007060504030201",
                    shadowOf(controller.get()).getNextStartedActivity().getStringExtra("web_url"));
        }
    }

    @Test
    public void tagWithNfcOffToastsAndOpensNothing() {
        nfc(false);
        try (ActivityController<MainActivity> controller = launch()) {
            controller.newIntent(tagIntent(UID));
            // With NFC off, a tag gives a toast asking to turn NFC on, and no detail page opens.
            assertEquals("请打开nfc功能！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    @Test
    public void tagWithEmptyUidShowsTheUnreadPopup() {
        nfc(true);
        try (ActivityController<MainActivity> controller = launch()) {
            controller.newIntent(tagIntent(new byte[0]));
            // An empty id gives an empty UID, which shows the status 2 text plus the retry line
            // that load 1 adds.
            assertEquals("未能读取礼品卡信息\n请重试", popupText());
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }
}
