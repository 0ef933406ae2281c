/*
 * Checks LoginActivity's code button and its two legal links under Robolectric. The code test
 * walks the local checks in order, passes a captcha token through the page's mBridge object, then
 * sends a real request to StubServer and follows the result to LoginCodeActivity. The link test
 * only reads the intents the clicks start.
 */
package com.welnono.giftcard.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnono.giftcard.R;
import com.welnono.giftcard.Support;
import com.welnono.giftcard.WebActivity;

import giftshop.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void codeButtonChecksPhoneAndCaptchaThenSendsTheCode() {
        // The code request goes over HTTPS to StubServer, so the stub must be running before the
        // click.
        Support.startStub();
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity activity = controller.get();
            TextView phone = activity.findViewById(R.id.login_et_phone);
            TextView send = activity.findViewById(R.id.login_tv_message);

            // The checks run in order and stop at the first failure: an empty phone, then a number
            // that is not eleven digits (1380013800 has ten), then a missing captcha token.
            send.performClick();
            assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
            phone.setText("1380013800");
            send.performClick();
            assertEquals("您填写的手机号有误", ShadowToast.getTextOfLatestToast());
            phone.setText("13900139000");
            send.performClick();
            assertEquals("请验证滑块", ShadowToast.getTextOfLatestToast());

            // The captcha page reports its tokens through invoke with nc_data; the idle lets the
            // activity take them before the next click.
            WebView captcha = activity.findViewById(R.id.login_web_token);
            ((LoginActivity.CaptchaJsInterface) shadowOf(captcha).getJavascriptInterface("mBridge"))
                    .invoke("nc_data", "{\"afsToken\":\"t1\",\"afsSessionId\":\"s1\",\"afsSig\":\"g1\"}", "cb");
            shadowOf(getMainLooper()).idle();
            send.performClick();
            // The loading dialog stays up while the request is in flight and is dismissed when the
            // answer arrives.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());

            Support.awaitHttp();
            assertFalse(loading.isShowing());
            // A stored code proves the request reached the stub with both the phone and the token.
            assertNotNull(StubServer.lastCode("13900139000"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginCodeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("13900139000", next.getStringExtra("login_phone"));
        }
    }

    @Test
    public void agreementAndPrivacyOpenTheirPages() {
        // No stub is needed here: the clicks only start WebActivity with a title and a page URL as
        // extras.
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity activity = controller.get();
            activity.findViewById(R.id.login_tv_agree).performClick();
            Intent agree = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), agree.getComponent().getClassName());
            assertEquals("用户协议", agree.getStringExtra("web_title"));
            assertTrue(agree.getStringExtra("web_url").endsWith("giftCardUserAgreement.html"));
            activity.findViewById(R.id.login_tv_policy).performClick();
            Intent policy = shadowOf(activity).getNextStartedActivity();
            assertEquals("隐私政策", policy.getStringExtra("web_title"));
            assertTrue(policy.getStringExtra("web_url").endsWith("giftCardPrivacyPolicy.html"));
        }
    }
}
