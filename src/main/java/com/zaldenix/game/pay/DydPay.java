/*
 * Sends a charge to the right payment screen and starts it for a result under
 * REQUEST_CODE_PAYMENT. A charge whose "channel" is "wx" goes straight to the app's own
 * WXPayEntryActivity, located through the package name. Every other charge, including one that
 * isn't valid JSON, goes to PaymentActivity, which parses it again and reports the outcome.
 */
package com.zaldenix.game.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DydPay {

    /**
     * Callers match this request code in onActivityResult.
     */
    public static final int REQUEST_CODE_PAYMENT = 1011;

    public static void createPayment(Activity activity, String chargeInfo) {
        try {
            JSONObject jsonObject = new JSONObject(chargeInfo);
            String channel = jsonObject.optString("channel");
            if ("wx".equals(channel)) {
                String packageName = activity.getPackageName();
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(cn);
                intent.putExtra("com.zaldenix.game.pay.PaymentActivity.CHARGE", chargeInfo);
                activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                return;
            }
        } catch (JSONException e) {
            // Bad JSON is only logged here. Control then falls through to PaymentActivity, which
            // fails the charge as invalid_charge_no_credential.
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // Thrown when the wx entry activity isn't registered. In that case the method returns
            // without starting any activity.
            e.printStackTrace();
            Log.e("dyd_pay", "请检查AndroidManifest.xml中是否注册了 包名.wxapi.WXPayEntryActivity的类");
            return;
        }
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("com.zaldenix.game.pay.PaymentActivity.CHARGE", chargeInfo);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

}
