/*
 * Holds string keys, names and delay values as shared constants. The IS_LOGIN and MEMBER_ strings
 * are shared preference keys: UserManager writes the login flag and clears MEMBER_ID on logout,
 * and MineFragment reads the member fields to fill its header.
 */
package com.welnono.giftcard.utils;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final long DELAY_START = 3000;
    public static final long DELAY_GUIDE = 5000;

    public static final String WX_RECEIVE_FLAG = "wx_receive_flag";

    public static final String web_bridge = "mBridge";
    public static final String web_back = "goBack"; //返回
    public static final String web_share = "wxShare"; //分享
    public static final String web_close = "close";  //关闭 web
    public static final String web_navi = "setupNavi"; //导航
    public static final String web_phone = "callPhone"; //拨号
    public static final String web_save = "saveImage"; //保存图片
    public static final String web_person = "getPersonAuthResult";
    public static final String web_uuid = "getUUID";

    /**
     * Stored data is saved under these key strings, so changing one makes previously saved values
     * unreadable under the new key.
     */
    public static final String IS_LOGIN = "islogin"; //是否登录

    public static final String MEMBER_HEADURL = "memberHeadurl"; //头像
    public static final String MEMBER_ID = "memberId"; //会员id
    public static final String MEMBER_NICKNAME = "memberNickname"; //昵称
    public static final String MEMBER_PHONE = "memberPhone"; //手机号
    public static final String MEMBER_CARD = "cardNum"; //礼品卡数量

    public static final String EXTRA_WEBVIEWTITLE = "web_title";
    public static final String EXTRA_WEBVIEWURL = "web_url"; //web 链接
    public static final String EXTRA_BINDSTATUS = "bind_status"; //礼品卡绑定结果

    public static final String LOGIN_NAME = "login_name";
    public static final String LOGIN_PHONE = "login_phone";
    public static final String LOGIN_HEAD = "login_head";
    public static final String LOGIN_SEX = "login_sex";
    public static final String LOGIN_UNIONID = "login_Unionid";
    public static final String LOGIN_OPENID = "login_openid";

    public static final String FIRSTINTO = "firstInto";  //标识是否第一次进入APP

    public static final String OPENID = "openId" ;
}
