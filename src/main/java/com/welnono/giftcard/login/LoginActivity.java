/*
 * Runs the login screen. A WebView loads a slider captcha page, and that page reports its result
 * through a JavaScript bridge. The resulting token fields must be present before a phone number
 * can request an SMS code and open the code-entry screen. When the WeChat flag is set, the WeChat
 * SDK is registered and a broadcast receiver waits for the authorization result. That code is then
 * exchanged for an openid and unionid, which are posted to the server. A successful WeChat login
 * stores the member profile and opens the main screen. Server error 100113 instead switches the
 * screen into phone-binding mode, so the next SMS request carries the WeChat ids along.
 */
package com.welnono.giftcard.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnono.giftcard.MainActivity;
import com.welnono.giftcard.R;
import com.welnono.giftcard.WebActivity;
import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.base.BaseActivity;
import com.welnono.giftcard.base.GiftApplication;
import com.welnono.giftcard.bean.LoginBean;
import com.welnono.giftcard.http.OkhttpUtils;
import com.welnono.giftcard.manager.UserManager;
import com.welnono.giftcard.utils.DialogUtil;
import com.welnono.giftcard.utils.LogUtil;
import com.welnono.giftcard.utils.SharedPrefUtil;
import com.welnono.giftcard.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private IWXAPI wxApi;
    private TextView tvAgree, tvPolicy, tvStatus, tvMess;
    private EditText etPhone;
    private LinearLayout llWechat;
    private ImageView imgWechat;
    private WebView webToken;
    private ProgressBar pgWeb;
    /**
     * The three afs values are filled only by the handler from the captcha page's data, and
     * afsScene is fixed there. wxOpenid and wxUnionid are kept only when a WeChat login reply asks
     * for phone binding.
     */
    private String strPhone, afsToken, afsSessionId, afsSig, afsScene, wxOpenid, wxUnionid;
    /**
     * True after the server answered 100113 to a WeChat login. It changes the empty-phone hint and
     * makes sendMess forward the WeChat ids to the code screen. It is reset to false at the start
     * of every WeChat login reply.
     */
    private boolean isWXChatPhone;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        tvAgree = findViewById(R.id.login_tv_agree);
        tvPolicy = findViewById(R.id.login_tv_policy);
        tvStatus = findViewById(R.id.login_tv_status);
        etPhone = findViewById(R.id.login_et_phone);
        tvMess = findViewById(R.id.login_tv_message);
        llWechat = findViewById(R.id.login_ll_wechat);
        imgWechat = findViewById(R.id.login_img_wechat);
        webToken = findViewById(R.id.login_web_token);
        pgWeb = findViewById(R.id.login_web_progress);

        // initData runs before initEvent, so the WebView, the bridge and, when enabled, wxApi are
        // set up before any click listener is attached.
        initData();
        initEvent();

        // The WeChat row stays hidden unless the application flag is set, and only under the same
        // flag does initData create wxApi.
        if (GiftApplication.isShowWechat) {
            llWechat.setVisibility(View.VISIBLE);
        }
    }

    public void initData() {
        tvStatus.setText("手机登录");
        webToken.getSettings().setUseWideViewPort(true);
        webToken.getSettings().setLoadWithOverviewMode(true);
        webToken.getSettings().setDomStorageEnabled(true);
        webToken.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    //不加载缓存内容
        // Mixed-content mode exists only from API 21, so the call is guarded; with NEVER_ALLOW the
        // captcha page cannot load plain-HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webToken.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webToken.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pgWeb.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    pgWeb.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Every link the page follows is loaded inside the same WebView by reloading it there and
        // reporting the URL as handled, so navigation never leaves this screen.
        webToken.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });
        // JavaScript must be on for the captcha page to run and reach the bridge, which the page
        // sees as the global object mBridge. Both are set before loadUrl so the first page load
        // already has them.
        webToken.getSettings().setJavaScriptEnabled(true);
        webToken.addJavascriptInterface(new CaptchaJsInterface(), "mBridge");
        // The captcha page loads when the screen is created, and its data arrives later through
        // the bridge.
        webToken.loadUrl("https://s1.app.example/h5/ncCaptcha");
        if (GiftApplication.isShowWechat) {
            initWechat();//实例化微信sdk
        }
    }

    /**
     * WEB获取ncData数据
     */
    class CaptchaJsInterface {
        /**
         * Entry point the page calls with an api name, a params string and a callback name. It
         * acts only on the nc_data api with non-empty params; the callback name is only logged.
         */
        @JavascriptInterface
        public void invoke(String api, String params, String callback) {
            LogUtil.i("api==" + api + "==params==" + params + "==callback==" + callback);
            if (!TextUtils.isEmpty(params)) {
                if ("nc_data".equals(api)) {
                    getData(params);
                }
            }
        }

        /**
         * Also callable from the page directly. Bridge methods run on a WebView background thread,
         * so the string is not parsed here. It is wrapped in message 0 and handed to the handler,
         * which handles it on the main thread where the activity fields and views belong.
         */
        @JavascriptInterface
        public void getData(String obj) {
            Message message = new Message();
            message.what = 0;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    /**
     * handler处理接收数据的操作
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 carries the captcha JSON string; message 1 only shows the login-failure
            // toast. Keys missing from the JSON become empty strings through optString, so
            // onClick's afsToken check still blocks the SMS request. A string that is not valid
            // JSON leaves the earlier values as they were.
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        afsToken = jsonObject.optString("afsToken");
                        afsSessionId = jsonObject.optString("afsSessionId");
                        afsSig = jsonObject.optString("afsSig");
                        afsScene = "nc_login_h5";
                        LogUtil.i("afsToken==" + afsToken + "==afsSessionId==" + afsSessionId + "==afsSig==" + afsSig);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    ToastUtil.showShort(LoginActivity.this, "登录失败! \n请重新登录或联系管理员");
                    break;
            }
        }
    };

    /**
     * Creates and registers the WeChat API, then registers the same receiver twice. The first
     * filter is the WeChat app's refresh broadcast, which re-registers the app id. The second is
     * the login result broadcast, limited to senders holding this package's WX_LOGIN permission.
     */
    private void initWechat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //注册BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(
                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        registerReceiver(receiver, intentFilter);
        //登录结果只收本应用（同签名）发出的广播
        registerReceiver(receiver, new IntentFilter("wx_receive_flag"), getPackageName() + ".permission.WX_LOGIN", null);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The login result comes as extras: an authorized flag and the authorization code. An
            // authorized result goes on to exchange the code, while a denied or failed one posts
            // message 1 to show the failure toast.
            if ("wx_receive_flag".equals(intent.getAction())) {
                boolean isAuthorized = intent.getBooleanExtra("wx_auth", false);
                String code = intent.getStringExtra("wx_auth_code");
                SharedPrefUtil.get("firstInto", true);
                if (isAuthorized) {//微信登录逻辑
                    LogUtil.i("===isAuthorized===" + code);
                    getOpenId(code);
                } else {
                    handler.sendEmptyMessage(1);
                }

            } else if ("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP".equals(intent.getAction())) {
                // On the WeChat app's refresh broadcast, the app id is registered again.
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }
    };


    public void initEvent() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvAgree.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
        tvMess.setOnClickListener(this);
        imgWechat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_img_wechat://微信登录
                // sendReq only starts authorization and returns nothing useful here; this
                // activity's receiver acts on the result when a wx_receive_flag broadcast arrives.
                if (wxApi.isWXAppInstalled()) {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    wxApi.sendReq(req);
                } else {
                    // When WeChat is not installed, a dialog offers to open the WeChat site
                    // through goToWechatDownload instead.
                    DialogUtil.showDialog(this, "抱歉，您尚未安装微信或微信版本过低", "去安装", (view) -> {
                        goToWechatDownload("http://weixin.qq.com");
                    });
                }
                break;
            case R.id.login_tv_agree://用户协议
                startActivity(WebActivity.createIntent(this, "用户协议", "https://s.app.example/app/giftCardUserAgreement.html"));
                break;
            case R.id.login_tv_policy://隐私政策
                startActivity(WebActivity.createIntent(this, "隐私政策", "https://s.app.example/app/giftCardPrivacyPolicy.html"));
                break;
            case R.id.login_tv_message://获取验证码
                // The checks run in order: an empty phone field, whose hint depends on binding
                // mode; a length other than 11; then a missing captcha token. Any failure returns
                // without a request. For example, an 11-character entry passes the length check,
                // while a 10-character one is rejected. Only the length is checked, not the
                // characters.
                strPhone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(strPhone)) {
                    if (isWXChatPhone) {
                        ToastUtil.showShort(this, "请绑定手机号");
                    } else {
                        ToastUtil.showShort(this, "请填写手机号");
                    }
                    return;
                }
                if (strPhone.length() != 11) {
                    ToastUtil.showShort(this, "您填写的手机号有误");
                    return;
                }
                if (TextUtils.isEmpty(afsToken)) {
                    ToastUtil.showShort(this, "请验证滑块");
                    return;
                } else {
                    sendMess();
                }
                break;
        }
    }

    /**
     * Sends a GET with the phone and the four captcha values to request an SMS code. On success it
     * opens the code screen. In binding mode it also passes the WeChat ids, with empty strings in
     * the head, sex and name slots, so the code screen adds them to its login. A failed reply
     * shows errMsg, and a network error only hides the dialog and logs.
     */
    private void sendMess() {
        startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", strPhone);
        params.put("source", "entityGiftCard");
        params.put("afsSessionId", afsSessionId);
        params.put("afsSig", afsSig);
        params.put("afsToken", afsToken);
        params.put("afsScene", afsScene);
        OkhttpUtils.getInstance().get(AllAPI.gift_mess, params, new OkhttpUtils.HttpCallBack() {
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
                    if (isSuccess) {
                        if (isWXChatPhone) {
                            startActivity(LoginCodeActivity.createIntent(LoginActivity.this, strPhone, "", "", "", wxOpenid, wxUnionid));
                        } else {
                            startActivity(LoginCodeActivity.createIntent(LoginActivity.this, strPhone));
                        }
                    } else {
                        ToastUtil.showShort(LoginActivity.this, "error=" + errMsg);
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

    /**
     * 根据授权之后的code获取openid
     * @param mCode 微信授权返回的code
     */
    private void getOpenId(String mCode) {
        String OPENID_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                + mCode + "&grant_type=authorization_code";
        // The HTTP error path only logs, with no toast and no message to the handler.
        OkhttpUtils.getInstance().get(OPENID_URL, new OkhttpUtils.HttpCallBack() {
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String data) {
                // getString throws when openid or unionid is absent, so such a reply takes the
                // catch path and shows the failure toast. A reply with both present but either one
                // empty does nothing further. Only a reply with both non-empty continues to
                // postLogin.
                try {
                    JSONObject object = new JSONObject(data);
                    String openId = object.getString("openid");
                    String unionId = object.getString("unionid");
                    if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(unionId)) {
                        postLogin(openId, unionId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(String errMsg) {
                LogUtil.i("meg======" + errMsg);
            }
        });
    }

    /**
     * 根据openid,unionid执行登录
     * @param openId 微信openid
     * @param unionId 微信unionid
     */
    private void postLogin(String openId, String unionId) {
        // Posts both ids as a JSON body built by Gson. The reply's data field is parsed into
        // LoginBean only when success is true.
        startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("wxOpenid", openId);
        params.put("wxUnionid", unionId);
        String json = new Gson().toJson(params);
        OkhttpUtils.getInstance().postJson(AllAPI.gift_login_wx, json, new OkhttpUtils.HttpCallBack() {
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String data) {
                stopProgressDialog();
                // Binding mode is cleared on every reply and set again only in the 100113 branch
                // below.
                isWXChatPhone = false;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean success = jsonObject.optBoolean("success");
                    String errCode = jsonObject.optString("errCode");
                    String errMsg = jsonObject.optString("errMsg");
                    String dataLogin = jsonObject.optString("data");
                    if (success) {
                        // The profile fields are saved to shared preferences and the user manager
                        // is marked logged in before the main screen opens. LoginCodeActivity
                        // repeats the same steps after a phone login.
                        LoginBean loginBean = new Gson().fromJson(dataLogin, LoginBean.class);
                        SharedPrefUtil.put("memberHeadurl", loginBean.memberHeadurl);
                        SharedPrefUtil.put("memberId", loginBean.memberId);
                        SharedPrefUtil.put("memberNickname", loginBean.memberNickname);
                        SharedPrefUtil.put("memberPhone", loginBean.memberPhone);
                        UserManager.getInstance().setLogin(true);
                        startActivity(MainActivity.createIntent(LoginActivity.this));
                    } else if ("100113".equals(errCode)) {
                        wxOpenid = openId;
                        wxUnionid = unionId;
                        llWechat.setVisibility(View.GONE);
                        tvStatus.setText("手机绑定");
                        etPhone.setText("");
                        isWXChatPhone = true;
                    } else {
                        ToastUtil.showShort(LoginActivity.this, "error=" + errMsg);
                        LogUtil.i("errCode=" + errCode + "errMsg=" + errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                stopProgressDialog();
                LogUtil.i(TAG + "meg======" + errMsg);
            }
        });
    }

    private void goToWechatDownload(String url) {
        Intent intent = new Intent();
        // Opens the URL with a generic ACTION_VIEW intent, so the system chooses which installed
        // app shows it.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销BroadcastReceiver（仅在微信初始化时注册过）
        if (wxApi != null) {
            // One call is enough even though the receiver was registered for two filters, because
            // unregisterReceiver removes it from every filter it was registered with.
            unregisterReceiver(receiver);
        }
    }
}
