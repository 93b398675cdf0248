/*
 * Contract for a WeChat helper that takes intents, checks app installation and API support, and
 * starts payments.
 */
package com.zaldenix.game.pay.wxpay;

import android.content.Intent;

import org.json.JSONObject;

/**
 * 微信处理接口
 */
public interface IDydWxHandler {
    void handleIntent(Intent intent);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    void pay(JSONObject payJson);
}
