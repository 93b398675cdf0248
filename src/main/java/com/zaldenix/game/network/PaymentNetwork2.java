/*
 * Asks the server for an order's payment outcome and has the reply parsed as PayResultModel for
 * the handler under this instance's tag.
 */
package com.zaldenix.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.zaldenix.game.entity.impl.PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PaymentNetwork2 extends BaseNetwork2<PayResultModel> {

    public PaymentNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        initSuccessListener(PayResultModel.class);
        initErrorListener();
    }

    public void getPaymentResult(String orderNo) {
        // Sent as a PUT to the same path that the charge request POSTs to; a null orderNo goes as
        // the text "null".
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo + "");
        addRequestToQueue(Request.Method.PUT, "https://gameapi.example/g0.3/realchargewithoutpingpp", params, mSuccessListener, mErrorListener);
    }
}
