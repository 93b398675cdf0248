// Stand-in for Alipay's pay task: no Alipay is reachable here, so payV2 never pays; it answers
// "4000" (order error) for an empty order and "6001" (user cancelled) otherwise, never "9000".
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", TextUtils.isEmpty(orderInfo) ? "4000" : "6001");
        return result;
    }
}
