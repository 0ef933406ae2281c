/*
 * Holds the endpoint URLs as string constants: production, development and pre-production hosts,
 * static web pages, and request URLs composed from the base URLs that GiftApplication selects at
 * start-up.
 */
package com.welnono.giftcard.api;

import com.welnono.giftcard.base.GiftApplication;

public class AllAPI {

    public static final String list_prod = "https://vip.api.giftshop.example" ; // 生产
    public static final String login_prod ="https://v.api.giftshop.example" ;
    public static final String url_logtail_api = "https://logs.giftshop.example/logstores/prod/track?APIVersion=0.6.0";
    // 开发
    public static final String list_dev = "https://dev-vip.api.giftshop.example" ; // 开发
    public static final String login_dev = "https://dev-v.api.giftshop.example" ;
    public static final String base_gift_dev = "https://s.giftshop.example/h5/giftCard/dev";
    public static final String url_logtail_dev = "https://logs.giftshop.example/logstores/dev/track?APIVersion=0.6.0";
    // 预生产
    public static final String list_pre = "https://pre-vip.api.giftshop.example";
    public static final String login_pre = "https://pre-v.api.giftshop.example";

    public static final String wechat_download = "http://weixin.qq.com" ;


    public static final String base_gift_prod = "https://s.giftshop.example/h5/giftCard/prod";

    public static final String web_agree = "https://s.giftshop.example/app/giftCardUserAgreement.html";

    public static final String web_policy = "https://s.giftshop.example/app/giftCardPrivacyPolicy.html";

    public static final String web_slider = "https://s1.giftshop.example/h5/ncCaptcha";

    /**
     * The composed URLs below are fixed once, when AllAPI is first initialised, from the
     * GiftApplication base fields at that moment. GiftApplication.initApi must have run first, or
     * they begin with "null". Reading the plain literal constants above does not initialise the
     * class, because Java inlines compile-time constant strings.
     */
    public static final String gift_mess = GiftApplication.base_login_url+ "/code/verify/send";

    public static final String gift_login = GiftApplication.base_login_url + "/member/registerAndLogin";

    public static final  String gift_login_wx = GiftApplication.base_login_url + "/member/wxLogin";

    public static final String gift_list = GiftApplication.base_list_url + "/member/giftCard/list";

    /**
     * The card id is appended directly after "cardId=", so the caller supplies only the id.
     */
    public static final String gift_detail = GiftApplication.base_html_url + "/#/pages/gift-card/detail/index?cardId=";

    public static final String gift_history = GiftApplication.base_html_url + "/#/pages/gift-card/list/index";

    public static final String gift_order = GiftApplication.base_html_url + "/#/pages/order/list/index";

    public static final String gift_address = GiftApplication.base_html_url + "/#/pages/address/list/index";

}
