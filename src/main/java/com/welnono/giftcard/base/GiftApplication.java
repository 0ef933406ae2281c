/*
 * Application entry point. It keeps a static reference to itself, copies either the production or
 * the development base URLs into static fields according to IS_DEBUG, and initialises
 * SharedPrefUtil with the application.
 */
package com.welnono.giftcard.base;

import android.app.Application;

import com.welnono.giftcard.api.AllAPI;
import com.welnono.giftcard.utils.LogUtil;
import com.welnono.giftcard.utils.SharedPrefUtil;

public class GiftApplication extends Application {
    private static final String TAG = "GiftApplication";

    private static GiftApplication instance;
    public static boolean IS_DEBUG;
    public static boolean isShowWechat = true;
    public static String base_log_url;
    public static String base_login_url;
    public static String base_list_url;
    public static String base_html_url;

    public static GiftApplication getInstance() {
        // 在此之前要调用onCreate方法
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "应用开启");
        instance = this;
        // initApi runs before anything else here, so the base URLs are set before AllAPI's
        // composed endpoints are first built from them.
        initApi();
        SharedPrefUtil.init(instance);
    }

    private void initApi() {
        // IS_DEBUG is read once, at start-up; left at its default false, it selects the production
        // set.
        if (!IS_DEBUG) {
            base_log_url = AllAPI.url_logtail_api;
            base_login_url = AllAPI.login_prod;
            base_list_url = AllAPI.list_prod;
            base_html_url = AllAPI.base_gift_prod;
        } else {
            base_log_url = AllAPI.url_logtail_dev;
            base_login_url = AllAPI.login_dev;
            base_list_url = AllAPI.list_dev;
            base_html_url = AllAPI.base_gift_dev;
        }
    }
}
