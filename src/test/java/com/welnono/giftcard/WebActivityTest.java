/*
 * Drives WebActivity under Robolectric. Each test opens it on one order-list page through open,
 * then plays the page's side by calling the WebChromeClient, the WebViewClient or the object
 * registered as mBridge. Results are read from the WebView shadow, the title views and the started
 * intents. Bridge calls that touch views run on the main looper, so tests idle it before checking.
 * Answers to a callback come back as a javascript: URL, read through lastScript. Listeners on the
 * two status managers are removed in a finally.
 */
package com.welnono.giftcard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnono.giftcard.manager.GiftStatusManager;
import com.welnono.giftcard.manager.MineStatusManager;
import com.welnono.giftcard.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String URL = "https://s.giftshop.example/h5/giftCard/prod/#/pages/order/list/index";

    /**
     * Builds the activity from WebActivity.createIntent with a fixed title and URL and runs it
     * through setup, so the page load has been issued before the test starts. The flag only
     * changes leaving: with 0 a back press finishes, and with 1 it starts MainActivity instead.
     */
    private static ActivityController<WebActivity> open(int toflag) {
        return Robolectric.buildActivity(WebActivity.class,
                WebActivity.createIntent(RuntimeEnvironment.getApplication(), "订单列表", URL, toflag)).setup();
    }

    private static WebView web(WebActivity activity) {
        return activity.findViewById(R.id.activity_web_view);
    }

    /**
     * Returns the object the activity added under the JavaScript name mBridge, as the page script
     * would reach it.
     */
    private static WebActivity.JsBridge bridge(WebActivity activity) {
        return (WebActivity.JsBridge) shadowOf(web(activity)).getJavascriptInterface("mBridge");
    }

    private static String title(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_web_tv_title)).getText().toString();
    }

    /**
     * Robolectric's WebView takes a loaded javascript: answer as its page URL, which the bridge then
     * refuses, so each test asks for an answer last.
     */
    private static String lastScript(WebActivity activity) {
        // Idling first runs any answer the bridge posted to the main thread, so its javascript:
        // URL is loaded before being read; if nothing was loaded, the last page URL comes back
        // instead.
        shadowOf(getMainLooper()).idle();
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    @Test
    public void loadsItsUrlWithItsTitleAndTakesThePagesTitle() {
        try (ActivityController<WebActivity> controller = open(0)) {
            WebActivity activity = controller.get();
            assertEquals(URL, shadowOf(web(activity)).getLastLoadedUrl());
            assertEquals("订单列表", title(activity));
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(activity).getSettings().getMixedContentMode());
            View bar = activity.findViewById(R.id.activity_web_ll_title);
            // A received title that reads as the page's host hides the title bar; a real page
            // title brings the bar back and replaces the text from the intent.
            web(activity).getWebChromeClient().onReceivedTitle(web(activity), "s.giftshop.example");
            assertEquals(View.GONE, bar.getVisibility());
            web(activity).getWebChromeClient().onReceivedTitle(web(activity), "我的订单");
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals("我的订单", title(activity));
        }
    }

    @Test
    public void bridgeAnswersTheUuidAndSetsTheTitle() {
        // The getUUID answer is built from these two saved values, so they are written before the
        // activity opens and come back as uuid M10001 and phone 13800138000.
        SharedPrefUtil.put("memberId", "M10001");
        SharedPrefUtil.put("memberPhone", "13800138000");
        try (ActivityController<WebActivity> controller = open(0)) {
            WebActivity activity = controller.get();
            bridge(activity).setTitle("新标题");
            // setTitle changes the view on the main thread, so the looper must run before the
            // title is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("新标题", title(activity));
            // invoke takes a method name, its arguments as JSON text, and the name of the page
            // function to call back with the JSON answer.
            bridge(activity).invoke("getUUID", "{}", "onUuid");
            String script = lastScript(activity);
            assertTrue(script, script.startsWith("javascript:onUuid('{"));
            assertTrue(script, script.contains("\"uuid\":\"M10001\"") && script.contains("\"phone\":\"13800138000\""));

            // a followed link to another site gets no answer
            web(activity).getWebViewClient().shouldOverrideUrlLoading(web(activity), "https://other.example/");
            // The client loaded the followed link into the view, so the current page is off the
            // opened site and this request loads nothing; the last URL stays the followed link.
            bridge(activity).invoke("getUUID", "{}", "onUuid");
            assertEquals("https://other.example/", lastScript(activity));
        }
    }

    @Test
    public void setupNaviStylesTheBarAndAnswersItsSize() {
        try (ActivityController<WebActivity> controller = open(0)) {
            WebActivity activity = controller.get();
            ImageView back = activity.findViewById(R.id.activity_web_img_back);
            TextView title = activity.findViewById(R.id.activity_web_tv_title);
            // An empty callback name asks for no answer, so the looper is idled directly. isHidden
            // 1 hides the bar, and statusBarColor 2 turns the back icon and title white.
            bridge(activity).invoke("setupNavi", "{\"isHidden\":1,\"statusBarColor\":2}", "");
            shadowOf(getMainLooper()).idle();
            assertEquals(View.GONE, activity.findViewById(R.id.activity_web_ll_title).getVisibility());
            assertEquals(R.mipmap.back_white, shadowOf(back.getDrawable()).getCreatedFromResId());
            assertEquals(Color.WHITE, title.getCurrentTextColor());

            // isHidden 2 shows the bar and status view again, statusBarColor 1 turns icon and
            // title black, and title replaces the bar text; the answer reports status, naviHeight
            // and scale.
            bridge(activity).invoke("setupNavi",
                    "{\"isHidden\":2,\"backgroundColor\":2,\"statusBarColor\":1,\"title\":\"T\"}", "onNavi");
            String script = lastScript(activity);
            assertTrue(script, script.startsWith("javascript:onNavi('{") && script.contains("\"status\":")
                    && script.contains("\"naviHeight\":") && script.contains("\"scale\":"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_web_ll_title).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_web_ll_status).getVisibility());
            assertEquals(R.mipmap.back_black, shadowOf(back.getDrawable()).getCreatedFromResId());
            assertEquals(Color.BLACK, title.getCurrentTextColor());
            assertEquals("T", title.getText().toString());
        }
    }

    @Test
    public void goBackBackKeyBackButtonAndCloseLeaveThePage() {
        // Every notification from the two singleton managers is recorded as text: gift updates as
        // gift, mine updates with their count.
        List<String> heard = new ArrayList<>();
        GiftStatusManager.OnGiftUpdateListener gift = () -> heard.add("gift");
        MineStatusManager.OnMineUpdateListener mine = count -> heard.add("mine " + count);
        GiftStatusManager.getInstance().addListener(gift);
        MineStatusManager.getInstance().addListener(mine);
        // The managers outlive the test, so the finally removes both listeners even when an
        // assertion fails.
        try {
            try (ActivityController<WebActivity> controller = open(0)) {
                // With history to go back to, goBack steps the view back once and keeps the
                // activity; once the view can't go back, the same call finishes it.
                shadowOf(web(controller.get())).setCanGoBack(true);
                bridge(controller.get()).goBack("{}");
                shadowOf(getMainLooper()).idle();
                assertEquals(1, shadowOf(web(controller.get())).getGoBackInvocations());
                assertFalse(controller.get().isFinishing());
                shadowOf(web(controller.get())).setCanGoBack(false);
                bridge(controller.get()).goBack("{}");
                shadowOf(getMainLooper()).idle();
                assertTrue(controller.get().isFinishing());
            }
            try (ActivityController<WebActivity> controller = open(0)) {
                controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertTrue(controller.get().isFinishing());
            }
            try (ActivityController<WebActivity> controller = open(0)) {
                controller.get().findViewById(R.id.activity_web_img_back).performClick();
                assertTrue(controller.get().isFinishing());
            }
            try (ActivityController<WebActivity> controller = open(0)) {
                bridge(controller.get()).invoke("close", "{}", "");
                shadowOf(getMainLooper()).idle();
                assertTrue(controller.get().isFinishing());
            }
            // Four pages opened with flag 0 and left four ways yield, in this order, four gift
            // updates and one mine update with count 0.
            assertEquals(List.of("gift", "gift", "mine 0", "gift", "gift"), heard);
            heard.clear();

            // With flag 1 the back key starts MainActivity instead of finishing, and sends neither
            // update.
            try (ActivityController<WebActivity> controller = open(1)) {
                controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertFalse(controller.get().isFinishing());
                assertEquals(MainActivity.class.getName(),
                        shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
                assertTrue(heard.isEmpty());
            }
        } finally {
            GiftStatusManager.getInstance().removeListener(gift);
            MineStatusManager.getInstance().removeListener(mine);
        }
    }

    @Test
    public void callPhoneAsksForThePermissionThenDials() {
        // Robolectric shows no permission prompt, so results are fed to onRequestPermissionsResult
        // by hand with request code 3.
        String[] permission = {Manifest.permission.CALL_PHONE};
        AlertDialog first;
        try (ActivityController<WebActivity> controller = open(0)) {
            WebActivity activity = controller.get();
            // Without the permission, callPhone asks for CALL_PHONE rather than dialling.
            bridge(activity).invoke("callPhone", "{\"phone\":\"4008001234\"}", "");
            shadowOf(getMainLooper()).idle();
            assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

            // A first denial shows a dialog explaining the need for the phone permission; back
            // dismisses it.
            activity.onRequestPermissionsResult(3, permission, new int[]{PackageManager.PERMISSION_DENIED});
            first = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(first.isShowing());
            assertTrue(shadowOf(first).getMessage().toString().startsWith("“礼卡会所”需要您的电话权限"));
            first.onBackPressed();
        }
        try (ActivityController<WebActivity> controller = open(0)) {
            WebActivity activity = controller.get();
            bridge(activity).invoke("callPhone", "{\"phone\":\"4008001234\"}", "");
            shadowOf(getMainLooper()).idle();
            // A second denial, in a fresh activity, shows a different dialog from the first; its
            // negative button closes it.
            activity.onRequestPermissionsResult(3, permission, new int[]{PackageManager.PERMISSION_DENIED});
            AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(first, settings);
            assertTrue(settings.isShowing());
            settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

            // Granting at app level lets the result path dial; clearing the started list means
            // only a new intent is seen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            shadowOf(activity).clearNextStartedActivities();
            // An empty result starts nothing, even with the permission granted, while a granted
            // result dials tel:4008001234 from the last callPhone.
            activity.onRequestPermissionsResult(3, new String[0], new int[0]);
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.onRequestPermissionsResult(3, permission, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4008001234", dial.getDataString());
        }
    }
}
