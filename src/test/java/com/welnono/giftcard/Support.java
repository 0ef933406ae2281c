package com.welnono.giftcard;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.http.OkhttpUtils;
import com.welnono.giftcard.login.LoginCodeActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import giftshop.StubServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the stub server, waiting for the app's requests, and a member logged in
 * through the app's own phone login.
 */
public final class Support {

    private Support() {
    }

    public static void startStub() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the app's requests have their answers, then runs what they posted.
     */
    public static void awaitHttp() {
        try {
            Field field = OkhttpUtils.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(OkhttpUtils.getInstance());
            long end = System.currentTimeMillis() + 10000;
            while (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Asks the stub for an SMS code as the phone login does, and returns the code it sent.
     */
    public static String sendCode(String phone) {
        startStub();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("afsToken", "token");
        OkhttpUtils.getInstance().get(AllAPI.gift_mess, params, new OkhttpUtils.HttpCallBack() {
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(String errMsg) {
            }
        });
        awaitHttp();
        return StubServer.lastCode(phone);
    }

    /**
     * Logs the phone's member in through LoginCodeActivity.
     */
    public static void login(String phone) {
        String code = sendCode(phone);
        try (ActivityController<LoginCodeActivity> controller = Robolectric.buildActivity(LoginCodeActivity.class,
                LoginCodeActivity.createIntent(RuntimeEnvironment.getApplication(), phone)).setup()) {
            ((TextView) controller.get().findViewById(R.id.login_code_pc_code)).setText(code);
            controller.get().findViewById(R.id.login_code_tv_login).performClick();
            awaitHttp();
        }
    }
}
