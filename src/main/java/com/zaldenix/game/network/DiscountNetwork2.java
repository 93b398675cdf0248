/*
 * Posts the same order fields as a charge request, without disToken, to a discount path, and has
 * replies parsed as DiscountModel for the handler under this instance's tag.
 */
package com.zaldenix.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.zaldenix.game.network.model.DiscountModel;

import java.util.HashMap;
import java.util.Map;

public class DiscountNetwork2 extends BaseNetwork2<DiscountModel>{

    public DiscountNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        initSuccessListener(DiscountModel.class);
        initErrorListener();
    }

    public void getDiscountInfo(long totalMoneyInCent, String chargeType, String tradeNo, String itemName,
                                long itemCount, long itemPriceInCent, String discountInfo,
                                boolean isSingleModePay) {
        // Numbers and booleans become text, so itemCount 3 and isSingleModePay true are sent as
        // "3" and "true"; a null string argument is sent as "null".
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
        addRequestToQueue(Request.Method.POST, "https://gameapi.example/g0.3/charge/discount", params, mSuccessListener, mErrorListener);
    }
}
