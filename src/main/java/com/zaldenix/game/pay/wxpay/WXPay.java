/*
 * Runs WeChat payment through the WeChat open SDK for a PaymentActivity. pay registers the app id
 * taken from the server JSON, builds a PayReq from that JSON's fields and sends it. Responses
 * arrive through handleIntent, which routes them to onResp and on to the activity.
 */
package com.zaldenix.game.pay.wxpay;

import android.content.Intent;

import com.zaldenix.game.pay.PaymentActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay implements IDydWxHandler, IWXAPIEventHandler {
    private IWXAPI iwxapi;
    private PaymentActivity activity;

    public WXPay(PaymentActivity activity, String appId){
        this.activity = activity;
        iwxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
    }

    @Override
    public boolean isWXAppInstalled() {
        return iwxapi.isWXAppInstalled();
    }

    @Override
    public void handleIntent(Intent intent) {
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public boolean isWXAppSupportAPI() {
        // Support holds when the installed WeChat reports an API level at least the SDK's minimum
        // level for payment.
        return iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public void pay(JSONObject payJson){
        try {
            String appIdFromServer = payJson.getString("appid");
            iwxapi.registerApp(appIdFromServer);
            // Passing this as the event handler means any response carried by the activity's
            // current intent reaches onResp.
            iwxapi.handleIntent(activity.getIntent(), this);
            PayReq payReq = new PayReq();
            payReq.appId = appIdFromServer;
            payReq.partnerId = payJson.getString("partnerid");
            payReq.prepayId = payJson.getString("prepayid");
            payReq.nonceStr = payJson.getString("noncestr");
            // The timestamp may arrive as a JSON string or a number; a number such as 12345 is
            // read with getInt and stored as the text "12345".
            if (payJson.get("timestamp") instanceof String) {
                payReq.timeStamp = payJson.getString("timestamp");
            } else {
                payReq.timeStamp = "" + payJson.getInt("timestamp");
            }
            payReq.packageValue = payJson.getString("package");
            payReq.sign = payJson.getString("sign");
            iwxapi.sendReq(payReq);
        } catch (JSONException e) {
            // A missing or mistyped field throws before sendReq, so no request goes out and the
            // activity receives fail / invalid_credential.
            activity.setPayResult("fail", "invalid_credential");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment responses are forwarded, and the activity receives just the SDK error code.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            activity.onWxPayResp(baseResp.errCode);
        }
    }
}
