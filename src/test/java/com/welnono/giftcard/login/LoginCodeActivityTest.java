/*
 * Checks LoginCodeActivity. Its resend hint counts down on the main looper and then leads back to
 * LoginActivity. Its login button checks the code locally before sending it to StubServer. Each
 * test uses its own phone number, since the stub keeps codes and members per phone for the whole
 * JVM.
 */
package com.welnono.giftcard.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welnono.giftcard.MainActivity;
import com.welnono.giftcard.R;
import com.welnono.giftcard.Support;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.utils.SharedPrefUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginCodeActivityTest {

    /**
     * Opens the screen from createIntent with the phone the code went to; setup starts the
     * countdown.
     */
    private static ActivityController<LoginCodeActivity> open(String phone) {
        return Robolectric.buildActivity(LoginCodeActivity.class,
                LoginCodeActivity.createIntent(RuntimeEnvironment.getApplication(), phone)).setup();
    }

    @Test
    public void hintCountsDownThenGoesBackToLogin() {
        try (ActivityController<LoginCodeActivity> controller = open("13900139001")) {
            LoginCodeActivity activity = controller.get();
            TextView hint = activity.findViewById(R.id.login_code_tv_hint);
            // The countdown shows 59 as soon as the screen is up, and a click while it runs starts
            // nothing.
            assertEquals("59重新获取", hint.getText().toString());
            hint.performClick();
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            // The paused looper's clock moves only when told. After 30 s the count is near 29, and
            // the pattern accepts 20 to 39, so a tick more or less still passes.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue(hint.getText().toString().matches("[23]\\d重新获取"));
            // After 60 s in all the count has ended and the hint is plain text; a click then goes
            // back to LoginActivity and finishes this screen.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals("重新获取", hint.getText().toString());
            hint.performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void codeIsCheckedThenTheMemberLogsIn() {
        String code = Support.sendCode("13900139002");
        try (ActivityController<LoginCodeActivity> controller = open("13900139002")) {
            LoginCodeActivity activity = controller.get();
            TextView field = activity.findViewById(R.id.login_code_pc_code);
            TextView login = activity.findViewById(R.id.login_code_tv_login);
            // An empty code is refused locally, and so is 12345, before any request is made.
            login.performClick();
            assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
            field.setText("12345");
            login.performClick();
            assertEquals("您填写的验证码有误", ShadowToast.getTextOfLatestToast());

            field.setText(code);
            login.performClick();
            Support.awaitHttp();
            assertTrue(UserManager.getInstance().getLogin());
            assertFalse(SharedPrefUtil.get("memberId", "").isEmpty());
            assertEquals("13900139002", SharedPrefUtil.get("memberPhone", ""));
            // The stub names a new member 用户 plus the phone's last four digits: 13900139002 gives
            // 用户9002.
            assertEquals("用户9002", SharedPrefUtil.get("memberNickname", ""));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void refusedCodeGoesBackToLogin() {
        String code = Support.sendCode("13900139003");
        try (ActivityController<LoginCodeActivity> controller = open("13900139003")) {
            LoginCodeActivity activity = controller.get();
            ((TextView) activity.findViewById(R.id.login_code_pc_code)).setText(code.equals("000000") ? "111111" : "000000");
            activity.findViewById(R.id.login_code_tv_login).performClick();
            Support.awaitHttp();
            // The toast shows the server's message after error=, and the screen returns to
            // LoginActivity without logging in.
            assertEquals("error=验证码错误", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(UserManager.getInstance().getLogin());
        }
    }
}
