/*
 * Holds fixed values for the game client: server hosts, web page links, full class names of
 * components in the package named by DYD_PACKAGE_NAME, broadcast action strings, version markers,
 * server response codes and API endpoint paths. The endpoint paths carry no scheme or host of
 * their own; each is the shared version segment followed by a resource path. Nothing here is
 * computed at run time beyond concatenating constant strings.
 */
package com.zaldenix.game.common;

public class Constants {
	
    /**
     * HOST holds the same value as HOST_FORMAL, and HOST_TEST is a second, private host that names
     * its own port.
     */
    public static final String HOST = "https://gameapi.example/";
    public static final String URL_DYD_DOWNLOAD_PAGE = "http://www.site.example/download";
    public static final String URL_USER_REGISTER_AGREEMENT = "http://app.site.example/register.html";
    private static final String HOST_FORMAL = "https://gameapi.example/";
    private static final String HOST_TEST = "http://203.0.113.10:3003/";
	/**
	 * Component names and actions are plain strings, so the compiler cannot check them against the
	 * classes they refer to, and renaming one of those classes means changing the matching string
	 * here.
	 */
	public static final String DYD_AIDL_SERVICE_ACTION_NAME = "com.zaldenix.asyntask.DydGameService";
	public static final String DYD_OAUTH_LOGIN_PAGE_FULL_NAME = "com.zaldenix.activity.GameSdkLoginActivity";
	public static final String DYD_THIRD_PARTY_PAY_PAGE_FULL_NAME = "com.zaldenix.activity.OauthPaymentActivity";
	public static final String DYD_WALLET_PAYMENT_FULL_NAME = "com.zaldenix.activity.OauthWalletPaymentActivity";
	public static final String DYD_BIND_PHONE_ACTIVITY = "com.zaldenix.activity.BindPhoneNumActivity";
	public static final String DYD_PACKAGE_NAME = "com.zaldenix";
	/**
	 * Broadcast action strings; a sender and a receiver only match when both use exactly this
	 * text.
	 */
	public static final String ACTION_RECEIVER_FINISH_PAYMENT_PAGE = "action.dydgame.close.payment.page";
	public static final String ACTION_RECEIVER_PAYMENT_CALLBACK = "action.dydgame.payment.callback";
	
	public static final String VERSION_CODE = "1.0.1";
    public static final long BUILD_NUMBER = 2016122900L;
    /**
     * Response codes are compared with the code field of server replies; AuthenticationDialog, for
     * example, treats CODE_SUCCESS (200) as a passed identity check.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_SMS_NEEDED = 407;
    public static final int CODE_LOGIN_FORBID = 408;
    public static final int CODE_RECHARGESINGLEFAIL = 501;
    public static final int CODE_RECHARGEMONTHFAIL = 502;

    /**
     * Every endpoint below is this prefix plus a path, so URL_LOGIN evaluates to
     * "g0.3/users/reallogin", and changing the prefix moves all endpoints at once.
     */
    private static final String URL_VERSION = "g0.3/";
    //注册
    public static final String URL_REGISTER = URL_VERSION + "users/register";
    //登录
    public static final String URL_LOGIN = URL_VERSION + "users/reallogin";
    //忘记密码
    public static final String URL_FORGET_PASS = URL_VERSION + "users/realforgetpass";
    //获取短信验证码
    public static final String URL_SMS = URL_VERSION + "sms";
    //token
    public static final String URL_TOKEN = URL_VERSION + "users/realtoken";
    //获取游戏角色
    public static final String URL_ROLE_RECORD = URL_VERSION + "users/role";
    //对战记录
    public static final String URL_BATTLE_RECORD = URL_VERSION + "users/battle";
    //充值折扣
    public static final String URL_DISCOUNT = URL_VERSION + "charge/discount";
    //充值
    public static final String URL_CHARGE = URL_VERSION + "realcharge";
    //充值（新）
    public static final String URL_CHARGE_V2 = URL_VERSION + "realchargewithoutpingpp";
    //检查充值结果
    public static final String URL_CHECK_CHARGE = URL_VERSION + "chargewxh5check";
    //社交——好友列表
    public static final String URL_FRIENDS = URL_VERSION + "users/friends";
    //验证真实信息
    public static final String URL_VERIFYCARD = URL_VERSION + "users/real";
    /**
     * 客服系统header
     */
    public static final String URL_CUSTOMER_SERVICE_HEADER = "http://post.site.example/kefu/";
    

}
