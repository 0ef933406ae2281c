/*
 * Checks WeChat login on LoginActivity in three cases: WeChat not installed, an unbound account
 * that binds a phone and then logs in directly, and a refused auth. answer plays WeChat's side by
 * opening WXEntryActivity with a signed auth response. From there the flow goes through
 * StubServer's token and login calls, and the LoginActivity opened earlier shows the outcome.
 */
package com.welnono.giftcard.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welnono.giftcard.MainActivity;
import com.welnono.giftcard.R;
import com.welnono.giftcard.Support;
import com.welnono.giftcard.utils.SharedPrefUtil;
import com.welnono.giftcard.wxapi.WXEntryActivity;

import giftshop.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    /**
     * WeChat's answer to an auth request, handed to WXEntryActivity as WeChat sends it.
     */
    private static void answer(int errCode, String code) {
        // Builds the auth response and serialises it into extras with toBundle, so WXEntryActivity
        // parses it as WeChat's own.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The _mmessage extras mark the intent as sent by the WeChat package. The checksum comes
        // from the SDK's own helper over the same content, SDK level and package, so the SDK's
        // check on receipt passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.VERSION.SDK_INT, "com.tencent.mm"));
        // The entry activity finishes once it has handed the response on.
        try (ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup()) {
            assertTrue(entry.get().isFinishing());
        }
        // The idle delivers what the entry activity passed to the login screen, and the two waits
        // cover the HTTP calls the answer sets off one after another.
        shadowOf(getMainLooper()).idle();
        Support.awaitHttp();
        Support.awaitHttp();
    }

    @Test
    public void withoutWechatInstalledTheDialogOffersTheDownload() {
        // Robolectric has no WeChat installed, so the button shows the install dialog instead of
        // asking for auth.
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            controller.get().findViewById(R.id.login_img_wechat).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View content = dialog.getWindow().getDecorView();
            assertEquals("抱歉，您尚未安装微信或微信版本过低",
                    ((TextView) content.findViewById(R.id.dialog_show_tv_message)).getText().toString());
            TextView install = content.findViewById(R.id.dialog_show_tv_sure);
            assertEquals("去安装", install.getText().toString());
            install.performClick();
            Intent view = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://weixin.qq.com", view.getDataString());
        }
    }

    @Test
    public void unboundWechatBindsAPhoneThenLogsInStraight() {
        Support.startStub();
        String phone = "13700137000";
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity activity = controller.get();
            // The stub derives openid-wx-a and unionid-wx-a from code wx-a and finds no bound
            // phone, so the screen switches to phone binding and hides the WeChat row.
            answer(BaseResp.ErrCode.ERR_OK, "wx-a");
            assertEquals("手机绑定", ((TextView) activity.findViewById(R.id.login_tv_status)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.login_ll_wechat).getVisibility());

            ((TextView) activity.findViewById(R.id.login_et_phone)).setText(phone);
            ((LoginActivity.CaptchaJsInterface) shadowOf((android.webkit.WebView) activity.findViewById(R.id.login_web_token))
                    .getJavascriptInterface("mBridge")).invoke("nc_data", "{\"afsToken\":\"t\"}", "cb");
            shadowOf(getMainLooper()).idle();
            // Sending the code on the binding screen carries both WeChat ids on to
            // LoginCodeActivity.
            activity.findViewById(R.id.login_tv_message).performClick();
            Support.awaitHttp();
            Intent bind = shadowOf(activity).getNextStartedActivity();
            assertEquals("openid-wx-a", bind.getStringExtra("login_openid"));
            assertEquals("unionid-wx-a", bind.getStringExtra("login_Unionid"));
            // Logging in with the stub's code registers the member and binds openid-wx-a to this
            // phone.
            try (ActivityController<LoginCodeActivity> code = Robolectric.buildActivity(LoginCodeActivity.class, bind).setup()) {
                ((TextView) code.get().findViewById(R.id.login_code_pc_code)).setText(StubServer.lastCode(phone));
                code.get().findViewById(R.id.login_code_tv_login).performClick();
                Support.awaitHttp();
            }
            // Clears the saved id so the checks below prove that the second login wrote it again.
            SharedPrefUtil.put("memberId", "");

            // With the binding in place, the same code logs in straight to MainActivity, saving
            // the phone and an id starting with M.
            answer(BaseResp.ErrCode.ERR_OK, "wx-a");
            assertEquals(phone, SharedPrefUtil.get("memberPhone", ""));
            assertTrue(SharedPrefUtil.get("memberId", "").startsWith("M"));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void refusedAuthToastsAndOtherAppsCannotAnswer() throws Exception {
        // A second installed package lets a broadcast come from another app's context.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        Context otherApp = RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0);
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            // A broadcast from the other package leaves no toast; only the denied auth below
            // brings the failure toast.
            otherApp.sendBroadcast(new Intent("wx_receive_flag").putExtra("wx_auth", false));
            shadowOf(getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());
            answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
            assertEquals("登录失败! \n请重新登录或联系管理员", ShadowToast.getTextOfLatestToast());
        }
    }
}
