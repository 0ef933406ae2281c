/*
 * Runs the SMS code step of login. It reads the phone and any WeChat profile and ids from the
 * launching intent, and starts a 60-second countdown when a phone is present. It checks for a
 * six-character code before posting the login. The optional WeChat fields go into the JSON body
 * only when non-empty, so one request serves both plain phone login and binding a WeChat account
 * to a phone. Success saves the member profile and opens the main screen. A rejected login goes
 * back to a fresh phone screen, which is also where the hint leads once the countdown has ended.
 */
package com.welnono.giftcard.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnono.giftcard.MainActivity;
import com.welnono.giftcard.R;
import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.base.BaseActivity;
import com.welnono.giftcard.bean.LoginBean;
import com.welnono.giftcard.http.OkhttpUtils;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.utils.LogUtil;
import com.welnono.giftcard.utils.SharedPrefUtil;
import com.welnono.giftcard.utils.ToastUtil;
import com.welnono.giftcard.view.PhoneCode;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvPhone, tvLogin, tvHint;
    private PhoneCode tvCode;
    private String phone;
    private String phoneCode, wxHeadUrl, wxSex, wxName, wxOpenid, wxUnionid;
    /**
     * Seconds left in the resend countdown; the handler resets it to 60 when the countdown ends.
     */
    private int time = 60;
    /**
     * Set when the countdown ends, so that tapping the hint leads back to the phone screen.
     * Cleared on a successful login.
     */
    private boolean isBack;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginCodeActivity.class);
    }

    /**
     * Used for WeChat phone binding. The extra keys must match those read in initData, including
     * login_Unionid written exactly this way.
     */
    public static Intent createIntent(Context context, String phone, String headUrl, String sex, String nickName, String openId, String unionId) {
        Intent intent = new Intent(context, LoginCodeActivity.class);
        intent.putExtra("login_phone", phone);
        intent.putExtra("login_head", headUrl);
        intent.putExtra("login_sex", sex);
        intent.putExtra("login_name", nickName);
        intent.putExtra("login_openid", openId);
        intent.putExtra("login_Unionid", unionId);
        return intent;
    }

    /**
     * Plain phone login: only the phone extra is set, so the WeChat fields read back as null and
     * are left out of the login request.
     */
    public static Intent createIntent(Context context, String phone) {
        Intent intent = new Intent(context, LoginCodeActivity.class);
        intent.putExtra("login_phone", phone);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_code;
    }

    @Override
    public void initView() {
        tvPhone = findViewById(R.id.login_code_tv_phone);
        tvCode = findViewById(R.id.login_code_pc_code);
        tvLogin = findViewById(R.id.login_code_tv_login);
        tvHint = findViewById(R.id.login_code_tv_hint);

        initData();
        initEvent();
    }

    public void initData() {
        phone = getIntent().getStringExtra("login_phone");
        wxHeadUrl = getIntent().getStringExtra("login_head");
        wxSex = getIntent().getStringExtra("login_sex");
        wxName = getIntent().getStringExtra("login_name");
        wxOpenid = getIntent().getStringExtra("login_openid");
        wxUnionid = getIntent().getStringExtra("login_Unionid");
        // The countdown starts only when a phone number arrived; without one, isBack never becomes
        // true and the hint stays inactive.
        if (!TextUtils.isEmpty(phone)) {
            tvPhone.setText(phone);
            handler.sendEmptyMessage(0);
        }
    }

    public void initEvent() {
        tvLogin.setOnClickListener(this);
        tvHint.setOnClickListener(this);
    }

    // 倒计时，每秒更新一次提示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message takes one second off and schedules the next message after 1000 ms.
            // Starting from 60, the hint shows 59 first and 1 last. The message after that finds
            // time at 1, resets it to 60, shows the plain text and ends the chain by scheduling
            // nothing.
            if (time > 1) {
                time--;
                tvHint.setText(time + "重新获取");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                time = 60;
                tvHint.setText("重新获取");
                isBack = true;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_code_tv_hint:
                if (isBack) {
                    toBack();
                }
                break;
            case R.id.login_code_tv_login:
                // The code must be non-empty and exactly six characters long; only then is the
                // login request sent.
                phoneCode = tvCode.getPhoneCode();
                if (TextUtils.isEmpty(phoneCode)) {
                    ToastUtil.showShort(this, "请填写验证码");
                    return;
                }
                if (phoneCode.length() != 6) {
                    ToastUtil.showShort(this, "您填写的验证码有误");
                    return;
                }
                toLogin();
                break;

        }
    }

    /**
     * Starts a new LoginActivity and finishes this one, so the user starts over on a screen that
     * loads the captcha again.
     */
    private void toBack() {
        startActivity(LoginActivity.createIntent(this));
        finish();
    }

    private void toLogin() {
        startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsCode", phoneCode);
        params.put("channel", "entityGiftCard");
        // Each WeChat field is put only when non-empty, so a plain phone login sends just phone,
        // smsCode and channel.
        if (!TextUtils.isEmpty(wxHeadUrl)) {
            params.put("headUrl", wxHeadUrl);
        }
        if (!TextUtils.isEmpty(wxSex)) {
            params.put("sex", wxSex);
        }
        if (!TextUtils.isEmpty(wxName)) {
            params.put("nikeName", wxName);
        }
        if (!TextUtils.isEmpty(wxOpenid)) {
            params.put("wxOpenid", wxOpenid);
        }
        if (!TextUtils.isEmpty(wxUnionid)) {
            params.put("wxUnionid", wxUnionid);
        }
        String json = new Gson().toJson(params);
        OkhttpUtils.getInstance().postJson(AllAPI.gift_login, json, new OkhttpUtils.HttpCallBack() {
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String data) {
                stopProgressDialog();
                try {
                    JSONObject object = new JSONObject(data);
                    boolean isSuccess = object.optBoolean("success");
                    String errCode = object.optString("errCode");
                    String errMsg = object.optString("errMsg");
                    String dataLogin = object.optString("data");
                    // On success the profile is saved the same way as in the WeChat login path. On
                    // failure the user is sent back to the phone screen before the error toast is
                    // shown.
                    if (isSuccess) {
                        LoginBean loginBean = new Gson().fromJson(dataLogin, LoginBean.class);
                        SharedPrefUtil.put("memberHeadurl", loginBean.memberHeadurl);
                        SharedPrefUtil.put("memberId", loginBean.memberId);
                        SharedPrefUtil.put("memberNickname", loginBean.memberNickname);
                        SharedPrefUtil.put("memberPhone", loginBean.memberPhone);
                        UserManager.getInstance().setLogin(true);
                        isBack = false;
                        startActivity(MainActivity.createIntent(LoginCodeActivity.this));
                    } else {
                        toBack();
                        ToastUtil.showShort(LoginCodeActivity.this, "error=" + errMsg);
                        LogUtil.i("errCode=" + errCode + "errMsg=" + errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                stopProgressDialog();
                LogUtil.i("meg==" + errMsg);
            }
        });

    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown message, so the handler stops updating the hint once the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
