/*
 * Calls PaymentActivity makes for qpay: check install and support, pay, then handle the reply.
 */
package com.zaldenix.game.pay.qpay;

import android.content.Intent;

import org.json.JSONObject;

public interface IDydQPayHandler {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi();

    void handleIntent(Intent intent);

    void pay(JSONObject payJson);
}
