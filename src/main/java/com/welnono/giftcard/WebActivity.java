/*
 * Hosts a full-screen WebView that shows H5 pages and lets those pages call native code through a
 * JavaScript object named "mBridge". The launching Intent supplies the URL, a title and an
 * optional flag that changes what "back" does at the root page. Bridge calls from JavaScript do
 * not touch views directly: each one becomes a Message with its own "what" code and goes to a
 * Handler, which acts only when the current page URL starts with GiftApplication.base_html_url.
 * Replies are sent back by loading "javascript:callback('json')" into the same WebView. Back
 * presses, the back image and the page's "goBack" call all share backHome, which first steps back
 * through web history and only then leaves the page.
 */
package com.welnono.giftcard;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnono.giftcard.base.BaseActivity;
import com.welnono.giftcard.base.GiftApplication;
import com.welnono.giftcard.bean.NaviBean;
import com.welnono.giftcard.manager.GiftStatusManager;
import com.welnono.giftcard.manager.MineStatusManager;
import com.welnono.giftcard.utils.DialogUtil;
import com.welnono.giftcard.utils.LogUtil;
import com.welnono.giftcard.utils.PermissionUtil;
import com.welnono.giftcard.utils.SharedPrefUtil;
import com.welnono.giftcard.utils.StatusBarUtils;
import com.welnono.giftcard.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView is assumed to run once the layout from getLayoutId is in place, since it looks up every
 * view and then loads the page.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llTitle, llStatus;
    private WebView webView;
    private ImageView imgBack;
    private TextView tvTitle;
    /**
     * Holds the last title set by a page's bridge call; initData uses a local variable of the same
     * name, so the Intent title never lands here.
     */
    private String title = "";

    /**
     * Copied from the "toflag" extra in initData and read only by backHome; 1 opens MainActivity
     * when there is no web history left, and any other value, including the default 0, finishes
     * this screen.
     */
    private int flag;
    /**
     * Shared between the Handler and the permission callback: the "callPhone" bridge case stores
     * the number here, and onGranted reads it later, after the CALL_PHONE request comes back.
     */
    private String callPhone;
    /**
     * Carries no extras, so the screen starts with no title and with flag 0.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WebActivity.class);
    }

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_url", url);
        return intent;
    }

    public static Intent createIntent(Context context, String title,String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        return intent;
    }


    //1回首页
    public static Intent createIntent(Context context, String title, String url, int toflag) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        // Pass 1 here to make the root-level back action open MainActivity instead of closing this
        // screen.
        intent.putExtra("toflag", toflag);
        return intent;
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        llTitle = findViewById(R.id.activity_web_ll_title);
        llStatus = findViewById(R.id.activity_web_ll_status);
        webView = findViewById(R.id.activity_web_view);

        imgBack = findViewById(R.id.activity_web_img_back);
        tvTitle = findViewById(R.id.activity_web_tv_title);
        // Views must be found before initData, because initWebView and setWebTitle use webView and
        // tvTitle straight away.
        initData();
        initEvent();
    }

    public void initData() {
        // Settings, clients and the bridge are installed before loadUrl, so they already apply to
        // the first page load.
        initWebView();

        String url = getIntent().getStringExtra("web_url");
        String title = getIntent().getStringExtra("web_title");
        // A missing extra gives 0, which backHome treats as "finish this screen".
        flag = getIntent().getIntExtra("toflag", 0);
        LogUtil.i("url === "+url);


        setWebTitle(title);

        webView.loadUrl(url);
    }


    public void initEvent() {
        imgBack.setOnClickListener(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the system result to PermissionUtil with mPermission, which is how onGranted gets
        // called for the phone request.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, mPermission);
    }


    public PermissionUtil.IPermission mPermission = new PermissionUtil.IPermission() {
        @Override
        public void onGranted(int requestCode) {
            // Only the call-phone request code is handled; a grant for any other code does nothing
            // here.
            if (requestCode == PermissionUtil.CODE_CALL_PHONE) {

                // An empty callPhone means the page sent no "phone" key, or an empty one, so a
                // toast is shown and no dialog opens.
                if(!TextUtils.isEmpty(callPhone)){
                    DialogUtil.toPhone(WebActivity.this,callPhone);

                }else{
                    ToastUtil.showShort(WebActivity.this,"没有电话号");
                }
            }
        }

        @Override
        public boolean showRational(int requestCode) {
            // Returns true only for PermissionUtil.REQUEST_CODE_MORE, so the CALL_PHONE request
            // made by this screen gets false.
            if (requestCode == PermissionUtil.REQUEST_CODE_MORE) {
                return true;
            } else {
                return false;
            }
        }
    };





    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_web_img_back:
                // MineStatusManager is notified with 0 before backHome runs, even when backHome
                // only steps back one page in web history.
                MineStatusManager.getInstance().notifyListener(0);
                backHome();
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
    }


    private void initWebView() {
        WebSettings setting = webView.getSettings();
// 1.设置webview支持js脚本
        setting.setJavaScriptEnabled(true);
//        2.设置webview是否支持加载本地资源
        setting.setAllowFileAccess(true);
//        3.设置webview是否支持js打开新的窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setBlockNetworkLoads(false);
        setting.setSupportMultipleWindows(true);
        setting.setDomStorageEnabled(true);
        // No cache is used, so every load, including a history step in backHome, fetches from the
        // network.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setBlockNetworkImage(false);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setSaveFormData(true);
        setting.setSupportZoom(true);

        String mUserAgentString = setting.getUserAgentString();
        // The suffix is added with no separator, so a stock agent ending "Safari/537.36" becomes
        // "Safari/537.36giftCard/"; servers can look for this to spot the app.
        mUserAgentString = mUserAgentString + "giftCard/";
        setting.setUserAgentString(mUserAgentString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting only exists from Lollipop on; with NEVER_ALLOW, http
            // resources on an https page are blocked.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new GiftWebChromeClient());
//        4.设置下载服务
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // An empty download URL is ignored; any other URL is handed to whatever app
                // handles ACTION_VIEW for it.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
//        5.webview的js交互方法
        webView.addJavascriptInterface(new JsBridge(), "mBridge");

        // The bridge name "mBridge" is what page scripts call, for example mBridge.invoke(api,
        // params, callback).
        webView.setWebViewClient(new GiftWebViewClient());
        webView.requestFocus();
        // Passes this Activity as the context-menu listener, so a long press inside the page can
        // open the Activity's context menu.
        webView.setOnCreateContextMenuListener(this);
    }


    /**
     * Keeps http and https navigation inside this WebView and sends other schemes out to the
     * system.
     */
    class GiftWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL starting with "http" (http or https) is reloaded in the same view, which
            // keeps it in web history for backHome.
            if (url.startsWith("http")) {
                webView.loadUrl(url);
            } else {
                //tel:、mailto:等交给对应的应用
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true in both branches means the WebView never performs the navigation by
            // itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.i("url==" + url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * SSL证书错误时取消加载.
         *
         * @param view
         * @param handler
         * @param error
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }


    }

    /**
     * Mostly pass-through callbacks; the ones that do work are onCreateWindow, onShowFileChooser
     * and onReceivedTitle.
     */
    class GiftWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Rather than opening a new window, loads the link under the last touch target into
            // this same view, so window.open content shares this view's history.
            view.loadUrl(view.getHitTestResult().getExtra());
            return true;
        }


        @Override
        public void onHideCustomView() {


        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returns true without calling filePathCallback, so file inputs on a page open no
            // picker here.
            return true;
        }


        public void openFileChooser(ValueCallback valueCallback, String acceptType) {

        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil.i("title==" + title);
            if (!TextUtils.isEmpty(title)) {
                // A page title that appears inside the page URL is not shown. When a title is
                // shown, the title bar is also made visible, undoing a hidden bar set by
                // setupNavi.
                if (!view.getUrl().contains(title)) {
                    llTitle.setVisibility(View.VISIBLE);
                    setWebTitle(title);
                }
            }

        }
    }

    /**
     * Single place where the bar text changes; the Intent title, page titles, bridge titles and
     * setupNavi titles all pass through here.
     */
    private void setWebTitle(String title) {
        tvTitle.setText(title);
    }


    /**
     * Bridge methods are called on a WebView background thread, so each one only builds a Message
     * and leaves view work to the Handler on the main thread.
     */
    final class JsBridge {
        @JavascriptInterface
        public void invoke(String api, String params, String callback) {

            try {
                // params must parse as a JSON object even for apis that never read it; if parsing
                // fails, the catch below swallows the error and no api is sent on.
                JSONObject data = new JSONObject(params);
                LogUtil.i("api==" + api + "==params==" + params + "==callback==" + callback);
                // Matching is exact and case-sensitive; an unknown api name is accepted and does
                // nothing.
                if ("setTitle".equals(api)) {
                    // setTitle via invoke is ignored
                } else if ("getUUID".equals(api)) {
                    getUUID(callback);
                } else if ("goBack".equals(api)) {
                    goBack(params);
                } else if ("callPhone".equals(api)) {
                    toPhone(params);
                } else if ("getPersonAuthResult".equals(api)) {
                    authPerson(callback);
                } else if ("close".equals(api)) {
                    close();
                } else if ("saveImage".equals(api)) {
                    saveImage(params);
                } else if ("wxShare".equals(api)) {
                    share(params);
                }  else if ("setupNavi".equals(api)) {
                    // Params and callback are kept together in one NaviBean, so the Handler can
                    // answer the same callback once the bar has been set up.
                    NaviBean navi = new NaviBean();
                    navi.params = params;
                    navi.callback = callback;
                    setNavi(navi);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Direct calls to setTitle still work (what 0); only the invoke route ignores "setTitle".
         */
        @JavascriptInterface
        public void setTitle(String data) {
            Message message = new Message();
            message.what = 0;
            message.obj = data;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void getUUID(String callback) {
            Message message = new Message();
            message.what = 1;
            message.obj = callback;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void goBack(String data) {
            Message message = new Message();
            message.what = 2;
            message.obj = data;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void toPhone(String data) {
            Message message = new Message();
            message.what = 3;
            message.obj = data;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void authPerson(String callback) {
            Message message = new Message();
            message.what = 4;
            message.obj = callback;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void close() {
            Message message = new Message();
            message.what = 5;
            message.obj = "";
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void saveImage(String data) {
            Message message = new Message();
            message.what = 6;
            message.obj = data;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void share(String data) {
            Message message = new Message();
            message.what = 7;
            message.obj = data;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void setNavi(NaviBean data) {
            Message message = new Message();
            message.what = 8;
            message.obj = data;
            handler.sendMessage(message);
        }



    }

    /**
     * Made with the no-argument constructor while the Activity object is built, so the Handler is
     * bound to the main looper; the "what" codes 0 to 8 match the order of JsBridge methods.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //只回应本店H5页面的调用
            if (webView.getUrl() == null || !webView.getUrl().startsWith(GiftApplication.base_html_url)) {
                // Checked when the message is handled, not when it is sent, so a call made just
                // before the page moves to another site is dropped; no callback is called in that
                // case.
                return;
            }
            switch (msg.what) {
                case 0:
                    title = (String) msg.obj;
                    setWebTitle(title);
                    break;
                case 1:
                    String callback = (String) msg.obj;
                    String memberId = SharedPrefUtil.get("memberId", "");
                    String memberPhone = SharedPrefUtil.get("memberPhone", "");
                    Map<String, String> map = new HashMap<>();
                    map.put("uuid", memberId);
                    map.put("phone", memberPhone);
                    String json = new Gson().toJson(map);
                    LogUtil.i("getuuid=" + json);
                    // The JSON is placed inside single quotes. For callback "onUuid", memberId "7"
                    // and memberPhone "123", the loaded URL is
                    // javascript:onUuid('{"uuid":"7","phone":"123"}'), in whichever key order the
                    // HashMap gives; missing prefs give empty strings.
                    webView.loadUrl("javascript:" + callback + "('" + json + "')");
                    break;

                case 2:
                    LogUtil.i("====goback=");
                    // Acts exactly like the hardware back key, so the page's own history is used
                    // before the screen closes.
                    backHome();
                    break;

                case 3:
                    String phone = (String) msg.obj;
                    LogUtil.i("phone=" +phone);

                    try {
                        // Expects data like {"phone":"..."}; a missing key gives an empty string,
                        // which onGranted reports with a toast.
                        JSONObject dataJson = new JSONObject(phone);
                        callPhone = dataJson.optString("phone");
                        // callPhone is set just before this call, so it is already stored when the
                        // permission result arrives.
                        PermissionUtil.checkPermissions(WebActivity.this, PermissionUtil.CODE_CALL_PHONE, mPermission, Manifest.permission.CALL_PHONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                case 4:
                    // The auth, save-image and share cases only log what they receive; no reply is
                    // sent to the page.
                    String authPerson = (String) msg.obj;
                    LogUtil.i("callPerson=" + authPerson);
                    break;
                case 5:
                    LogUtil.i("closed=");
                    // Listeners are notified before finishing, the same order as the non-flag
                    // branch of backHome.
                    GiftStatusManager.getInstance().notifyListener();
                    WebActivity.this.finish();
                    break;

                case 6:
                    String saveImage = (String) msg.obj;
                    LogUtil.i("paramSave=" + saveImage);
                    break;
                case 7:
                    String share = (String) msg.obj;
                    LogUtil.i("paramShare=" + share);
                    break;
                case 8:
                    NaviBean naviBean = (NaviBean) msg.obj;
                    LogUtil.i("naviBean=" + naviBean);
                    if(naviBean!=null&&!TextUtils.isEmpty(naviBean.params)){
                        try {
                            JSONObject  params  = new JSONObject(naviBean.params);
                            // Missing keys read as 0 through optInt, which takes the "hidden",
                            // "transparent" and "white text" branches below.
                            int isHidden = params.optInt("isHidden");
                            int statusBarColor = params.optInt("statusBarColor");
                            int backgroundColor = params.optInt("backgroundColor");
                            String title = params.optString("title");

                            int top = StatusBarUtils.getActionBarHeight(WebActivity.this);
                            // The height is read before this message changes visibility, so it is
                            // the bar's current pixel height and can be 0 if the bar is hidden or
                            // not yet laid out.
                            int naviHeight = llTitle.getHeight();
                            float scale = WebActivity.this.getResources().getDisplayMetrics().density;
                            Map<String, Object> jsonMap = new HashMap<>();
                            jsonMap.put("status", top);
                            jsonMap.put("naviHeight", naviHeight);
                            jsonMap.put("scale", scale);
                            // The reply has three keys: "status" from
                            // StatusBarUtils.getActionBarHeight, "naviHeight" in pixels and
                            // "scale" as screen density; for example a 132 px bar at density 3.0
                            // gives naviHeight 132 and scale 3.0, which lets the page work out 44
                            // dp.
                            String api = new Gson().toJson(jsonMap);
                               LogUtil.e("api=nati:"+api);

                            //是否隐藏
                            if(isHidden==2){
                                // Only isHidden 2 shows the bar; 0, 1 or any other value hides it.
                                llTitle.setVisibility(View.VISIBLE);
                                //背景颜色
                                if(backgroundColor==2){  //2白色
                                    // A white bar also shows llStatus; a transparent bar hides it
                                    // so page content can sit under the status bar.
                                    llTitle.setBackgroundResource(R.color.topbar_bg_white);
                                    llStatus.setVisibility(View.VISIBLE);
                                }else{ //背景透明
                                    llTitle.setBackgroundResource(R.color.transparent);
                                    llStatus.setVisibility(View.GONE);

                                }


                            }else{
                                llTitle.setVisibility(View.GONE);
                            }

                            //字体颜色
                            if(statusBarColor==1){  //1黑色
                                // statusBarColor 1 gives a black back arrow, black title and
                                // LIGHT_STATUS_BAR so the system icons turn dark; any other value
                                // gives white.
                                imgBack.setImageResource(R.mipmap.back_black);
                                tvTitle.setTextColor(Color.parseColor("#000000"));
                                //黑色
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                            }else{  //白色

                                imgBack.setImageResource(R.mipmap.back_white);
                                tvTitle.setTextColor(Color.parseColor("#ffffff"));
                                // Without LIGHT_STATUS_BAR the system icons stay light, matching
                                // the white arrow and title; both branches keep LAYOUT_FULLSCREEN
                                // so content draws under the status bar.
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            }

                            if(!TextUtils.isEmpty(title)){
                                setWebTitle(title);
                            }



                            if(!TextUtils.isEmpty(naviBean.callback)){
                                // The reply is only sent when a callback name was given; it uses
                                // the same single-quoted call form as getUUID.
                                webView.loadUrl("javascript:" + naviBean.callback + "('" + api + "')");
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    break;
            }
        }
    };







    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the system never finishes the Activity by
        // itself; backHome decides everything.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backHome() {
        //网页返回
        if (webView.canGoBack()) {
            // Cache mode is set again before each history step, matching the no-cache setting from
            // initWebView.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.goBack();
        } else {
            //1回首页

            if(flag==1){
                // Starts MainActivity without finishing this screen and without notifying
                // GiftStatusManager, unlike the branch below.
                startActivity(new Intent(WebActivity.this, MainActivity.class));

            }else{
                LogUtil.i("====go back home=");
                GiftStatusManager.getInstance().notifyListener();
                WebActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            // The WebView is removed from its parent before destroy, because destroy should be
            // called on a view that is no longer attached.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            // Runs after loading stops, JavaScript is turned off and history and children are
            // cleared, then super.onDestroy finishes teardown.
            webView.destroy();
        }
        super.onDestroy();
    }
}
