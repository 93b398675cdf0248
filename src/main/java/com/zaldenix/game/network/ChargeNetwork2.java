/*
 * Sends charge-order requests whose replies are parsed as ChargeModel and delivered to the handler
 * under this instance's tag. getRechargeInfo posts the order details as form parameters, while
 * checkWxh5Charge queries an existing order by its number with GET.
 */
package com.zaldenix.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.zaldenix.game.network.model.ChargeModel;
import com.zaldenix.game.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChargeNetwork2 extends BaseNetwork2<ChargeModel> {

    public ChargeNetwork2(Context context,
                          INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        initSuccessListener(ChargeModel.class);
        initErrorListener();
    }

    public void getRechargeInfo(long totalMoneyInCent, String chargeType, String tradeNo, String itemName,
                                long itemCount, long itemPriceInCent, String discountInfo,
                                boolean isSingleModePay, String disToken) {
        // Each value becomes a string through + "", so numbers go as decimal text and a null
        // chargeType or itemName is sent as the text "null" rather than left out.
        Map<String, String> params = new HashMap<>();
        params.put("chargeAmount", totalMoneyInCent + "");
        params.put("chargeType", chargeType + "");
        params.put("tradeNo", tradeNo + "");
        params.put("itemName", itemName + "");
        params.put("itemCount", itemCount + "");
        params.put("itemPrice", itemPriceInCent + "");
        params.put("discountInfo", discountInfo + "");
        params.put("isSingleModePay", isSingleModePay + "");
        params.put("device", "android");
        // The disToken key is present only when Utils.isNull(disToken) returns false.
        if(!Utils.isNull(disToken))
            params.put("disToken", disToken);
        addRequestToQueue(Request.Method.POST, "https://gameapi.example/g0.3/realchargewithoutpingpp", params, mSuccessListener, mErrorListener);
    }

    public void checkWxh5Charge(String orderNo) {
        // When Utils.isNull(orderNo) is true nothing is queued, so neither listener runs and the
        // handler gets no callback for this call.
        if(!Utils.isNull(orderNo)) {
            String url = "https://gameapi.example/g0.3/chargewxh5check?orderNo=" + orderNo;
            addRequestToQueue(Request.Method.GET, url, null, mSuccessListener, mErrorListener);
        }
    }
}
