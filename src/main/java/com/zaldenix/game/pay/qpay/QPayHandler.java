/*
 * Connects PaymentActivity to the mobileqq openpay API. The constructor gets an IOpenApi for the
 * app id. pay builds a PayApi request from the credential's "qpay" fields and executes it, or
 * fails at once if checkParams rejects it. The reply returns as an intent, which PaymentActivity
 * passes to handleIntent. The API then calls onOpenResponse, which reports the result through
 * onQPayResp.
 */
package com.zaldenix.game.pay.qpay;

import android.content.Intent;

import com.zaldenix.game.pay.PaymentActivity;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONObject;

public class QPayHandler implements IDydQPayHandler, IOpenApiListener {

    private PaymentActivity activity;

    private IOpenApi iOpenApi;

    public QPayHandler(PaymentActivity activity, String appId) {
        this.activity = activity;
        this.iOpenApi = OpenApiFactory.getInstance(activity, appId);
    }

    @Override
    public boolean isMobileQQInstalled() {
        return iOpenApi.isMobileQQInstalled();
    }

    @Override
    public boolean isMobileQQSupportApi() {
        // Asks specifically whether the installed app supports the "pay" API.
        return iOpenApi.isMobileQQSupportApi("pay");
    }

    @Override
    public void handleIntent(Intent intent) {
        iOpenApi.handleIntent(intent, this);
    }

    /**
     * Counter kept per instance. PaymentActivity builds a new handler for each payment, so its
     * first request is serial "1".
     */
    private int paySerial = 1;

    @Override
    public void pay(JSONObject payJson) {
        PayApi payApi = new PayApi();
        payApi.serialNumber = "" + paySerial++;
        // The scheme the wallet app uses to return, so appId "123" gives "qwallet123".
        payApi.callbackScheme = "qwallet" + payJson.optString("appId");
        payApi.pubAcc = "";
        payApi.pubAccHint = "";
        // Missing fields don't throw here: optString gives "" and optLong gives 0, which leaves
        // checkParams to judge them.
        payApi.timeStamp = payJson.optLong("timeStamp");
        payApi.sigType = "HMAC-SHA1";
        payApi.bargainorId = payJson.optString("bargainorId");
        payApi.appId = payJson.optString("appId");
        payApi.nonce = payJson.optString("nonce");
        // The signature is read from the "sign" key.
        payApi.sig = payJson.optString("sign");
        payApi.tokenId = payJson.optString("tokenId");
        if (payApi.checkParams()) {
            iOpenApi.execApi(payApi);
        } else {
            activity.setPayResult("fail", "qpay_args_error");
        }
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        // The defaults -10 and false stand for no usable response. Since -10 isn't -1, onQPayResp
        // reports these cases as fail and never as cancel.
        int respCode = -10;
        boolean isSuccess = false;
        String msgContent = "";
        if (baseResponse == null) {
            msgContent = "response is null.";
        } else {
            if (baseResponse instanceof PayResponse) {
                PayResponse res = (PayResponse) baseResponse;
                // This summary text reaches the caller as error_msg.
                msgContent = " apiName:" + res.apiName + " serialnumber:" + res.serialNumber
                        + " isSucess:" + res.isSuccess() + " retCode:" + res.retCode
                        + " retMsg:" + res.retMsg + " openId:" + res.openId;
                respCode = res.retCode;
                isSuccess = res.isSuccess();
            } else {
                msgContent = "response is not PayResponse.";
            }
        }
        activity.onQPayResp(isSuccess, msgContent, respCode);
    }

}
