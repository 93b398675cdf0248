package com.zaldenix.game.callback;

/**
 * Account events for the host game: login success or failure with a code and message, and logout.
 */
public interface DydAccountListener {


    /**
     * 登陆成功
     */
    void onLoginSuccess();

    /**
     * 登陆失败
     * @param errorCode
     * @param errorMsg
     */
    void onLoginFailed(int errorCode, String errorMsg);

    /**
     * 注销成功
     */
    void onLogoutSuccess();

}
